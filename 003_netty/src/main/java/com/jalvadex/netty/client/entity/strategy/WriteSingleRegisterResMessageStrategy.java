/*
 * Decodes the echoed single-register write into WriteSingleRegister, the class also used for the
 * request, and re-enters the pipeline with it and the received header.
 */
package com.jalvadex.netty.client.entity.strategy;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.dataProcessor.RecMessageStrategy;
import com.jalvadex.netty.client.entity.func.WriteSingleRegister;
import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description:写单寄存器应答: decoded into WriteSingleRegister and handed to the channel's response handler</p >
 */
public class WriteSingleRegisterResMessageStrategy implements RecMessageStrategy {

    @Override
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload) {
        WriteSingleRegister response = new WriteSingleRegister();
        response.decode(pduPayload.getData());
        // pipeline().fireChannelRead begins at the first handler, so the frame passes through all
        // inbound handlers again.
        clientChannel.pipeline().fireChannelRead(new ModbusFrame(mbapHeader, response));
    }
}
