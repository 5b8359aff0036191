/*
 * Builds each accepted TCP connection's pipeline to decode incoming bytes to strings, encode
 * outgoing strings to bytes, and pass messages to the single ChannelProjectActiveHandler instance.
 */
package com.jalvadex.netty.server.initializer;

import com.jalvadex.netty.server.handler.ChannelProjectActiveHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import org.springframework.stereotype.Component;

/**
 * 服务端初始化器: 模拟工程服务, 收发均为文本, 由 ChannelProjectActiveHandler 处理
 */
@Component
public class NettyServerInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // No framer sits before it, so each chunk read from the socket becomes one string, decoded
        // with the platform default charset.
        pipeline.addLast(new StringDecoder());
        pipeline.addLast(new StringEncoder());
        // 本初始化器也会被直接 new 出来, 处理器取 Spring 管理的单例(静态自引用)
        pipeline.addLast(ChannelProjectActiveHandler.channelProjectActiveHandler);
    }
}
