/*
 * Decodes a discrete-input reply into ReadDiscreteInputsResponse and re-injects it as an inbound
 * read on the same channel, wrapped in a ModbusFrame with the received header.
 */
package com.jalvadex.netty.client.entity.strategy;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.dataProcessor.RecMessageStrategy;
import com.jalvadex.netty.client.entity.func.response.ReadDiscreteInputsResponse;
import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description:读离散输入应答: decoded into ReadDiscreteInputsResponse and handed to the channel's response handler</p >
 */
public class ReadDiscreteInputsResMessageStrategy implements RecMessageStrategy {

    @Override
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload) {
        ReadDiscreteInputsResponse response = new ReadDiscreteInputsResponse();
        // decode reads the byte count and then the status bytes, moving the payload buffer's
        // reader index past them.
        response.decode(pduPayload.getData());
        clientChannel.pipeline().fireChannelRead(new ModbusFrame(mbapHeader, response));
    }
}
