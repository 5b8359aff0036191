/*
 * Spring-managed initializer whose pipeline holds ProtocolSelectorHandler, CustomEncoder, at most
 * one active handler and RunInfoHandler, in that order. The active handler is chosen from
 * AuboConfig.getDoTaskType() each time a channel is initialised. Each channel gets new handler
 * instances.
 */
package com.jalvadex.netty.client.initializer;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.netty.client.handler.CustomEncoder;
import com.jalvadex.netty.client.handler.NettyClientActiveHandler;
import com.jalvadex.netty.client.handler.NettyClientActiveHandlerTest;
import com.jalvadex.netty.client.handler.NettyClientHandler;
import com.jalvadex.netty.client.handler.NettyClientProjectHandler;
import com.jalvadex.netty.client.handler.ProtocolSelectorHandler;
import com.jalvadex.netty.client.handler.RunInfoHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NettyClientinitializer extends ChannelInitializer<SocketChannel> {

    @Autowired
    private NettyClientHandler nettyClientHandler; // 客户端handler

    @Autowired
    private NettyClientProjectHandler nettyClientProjectHandler; // 客户端handler

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline channelPipeline = socketChannel.pipeline();// 创建管道

        //生成消息处理器
        channelPipeline.addLast(new ProtocolSelectorHandler());

        // 自定义编码器
        channelPipeline.addLast(new CustomEncoder());

        // The task type is read again for every new channel, so a changed value affects only
        // channels initialised afterwards. "seer_separate" adds the test handler and
        // "seer_combine" the other one. Any other value adds neither, leaving three handlers. A
        // null task type makes equals throw, and the channel then fails to initialise.
        if (AuboConfig.getDoTaskType().equals("seer_separate")){
        //客户端处理器测试版
            channelPipeline.addLast(new NettyClientActiveHandlerTest());

        }else if(AuboConfig.getDoTaskType().equals("seer_combine")) {
        //客户端处理器
            channelPipeline.addLast(new NettyClientActiveHandler());
        }
        
        //读取机器人反馈
        channelPipeline.addLast(new RunInfoHandler());

    }
}
