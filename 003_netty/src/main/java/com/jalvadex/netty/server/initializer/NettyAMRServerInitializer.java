/*
 * Sets up each UDP datagram channel with a newly created NettyAMRServerHandler as its only
 * handler, so no handler instance is shared between channels.
 */
package com.jalvadex.netty.server.initializer;

import com.jalvadex.netty.server.handler.NettyAMRServerHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.nio.NioDatagramChannel;

/**
 * AMR UDP 服务初始化器
 */
public class NettyAMRServerInitializer extends ChannelInitializer<NioDatagramChannel> {

    @Override
    protected void initChannel(NioDatagramChannel datagramChannel) throws Exception {
        datagramChannel.pipeline().addLast(new NettyAMRServerHandler());
    }
}
