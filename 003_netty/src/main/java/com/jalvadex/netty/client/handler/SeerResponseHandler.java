package com.jalvadex.netty.client.handler;

import com.jalvadex.netty.client.common.seer.SeerUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeerResponseHandler extends ChannelInboundHandlerAdapter {
    private static final Logger log = LoggerFactory.getLogger(SeerResponseHandler.class);

    public SeerResponseHandler() {
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The inbound message must be a ByteBuf. Handlers further down receive the decoded String
        // instead of the buffer, so the buffer is released here.
        ByteBuf bf = (ByteBuf) msg;
        String content;
        try {
            content = SeerUtil.analyzeResponse(bf);
        } finally {
            bf.release();
        }
        super.channelRead(ctx, content);
    }


}
