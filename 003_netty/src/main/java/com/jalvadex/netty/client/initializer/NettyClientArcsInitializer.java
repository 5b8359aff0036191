package com.jalvadex.netty.client.initializer;

import com.jalvadex.netty.client.handler.NettyClientProjectHandler;
import com.jalvadex.netty.client.handler.ProtocolSelectorHandler;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import org.springframework.stereotype.Component;

@Component
public class NettyClientArcsInitializer extends ChannelInitializer<SocketChannel> {


    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        // Inbound text passes the handlers top to bottom. A ctx.write from the last handler passes
        // back through StringEncoder. Each channel gets a new project handler.
        ChannelPipeline channelPipeline = socketChannel.pipeline();// 创建管道
        //消息解码器
        channelPipeline.addLast(new StringDecoder());

        //消息收集处理器
        channelPipeline.addLast(new NettyClientProjectHandler());

        //生成消息处理器
        channelPipeline.addLast(new ProtocolSelectorHandler());

        //消息编码器
        channelPipeline.addLast(new StringEncoder());

        //读取机器人状态
        channelPipeline.addLast(SlamNettyClientActiveHandler.instance);
    }
}
