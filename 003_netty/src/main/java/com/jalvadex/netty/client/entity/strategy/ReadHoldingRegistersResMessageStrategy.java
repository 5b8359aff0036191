/*
 * Builds a ReadHoldingRegistersResponse from the payload of a holding-register reply and fires it,
 * together with the original MBAP header, into the client channel's pipeline.
 */
package com.jalvadex.netty.client.entity.strategy;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.dataProcessor.RecMessageStrategy;
import com.jalvadex.netty.client.entity.func.response.ReadHoldingRegistersResponse;
import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description:读保持寄存器应答: decoded into ReadHoldingRegistersResponse and handed to the channel's response handler</p >
 */
public class ReadHoldingRegistersResMessageStrategy implements RecMessageStrategy {

    @Override
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload) {
        ReadHoldingRegistersResponse response = new ReadHoldingRegistersResponse();
        response.decode(pduPayload.getData());
        // Passing the received header along keeps its transaction identifier, which
        // ModbusResponseHandler uses to find the waiting caller.
        clientChannel.pipeline().fireChannelRead(new ModbusFrame(mbapHeader, response));
    }
}
