/*
 * Parses a coil-read reply's PDU data into a ReadCoilsResponse, pairs it with the MBAP header it
 * arrived with, and feeds the pair back into the channel's pipeline as a new inbound message.
 */
package com.jalvadex.netty.client.entity.strategy;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.dataProcessor.RecMessageStrategy;
import com.jalvadex.netty.client.entity.func.response.ReadCoilsResponse;
import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description:读线圈应答: decoded into ReadCoilsResponse and handed to the channel's response handler</p >
 */
public class ReadCoilsResMessageStrategy implements RecMessageStrategy {

    @Override
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload) {
        ReadCoilsResponse response = new ReadCoilsResponse();
        response.decode(pduPayload.getData());
        // fireChannelRead on the pipeline starts at its head, so the frame travels through every
        // inbound handler again.
        clientChannel.pipeline().fireChannelRead(new ModbusFrame(mbapHeader, response));
    }
}
