/*
 * Reads an input-register reply's payload into ReadInputRegistersResponse, then sends it with its
 * MBAP header through the channel pipeline as a fresh inbound frame.
 */
package com.jalvadex.netty.client.entity.strategy;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.dataProcessor.RecMessageStrategy;
import com.jalvadex.netty.client.entity.func.response.ReadInputRegistersResponse;
import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description:读输入寄存器应答: decoded into ReadInputRegistersResponse and handed to the channel's response handler</p >
 */
public class ReadInputRegistersResMessageStrategy implements RecMessageStrategy {

    @Override
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload) {
        ReadInputRegistersResponse response = new ReadInputRegistersResponse();
        response.decode(pduPayload.getData());
        // The event starts at the pipeline head rather than at the caller's position, so it
        // reaches every inbound handler in order.
        clientChannel.pipeline().fireChannelRead(new ModbusFrame(mbapHeader, response));
    }
}
