/*
 * Builds the pipeline for each SLAM client channel. Inbound data reaches the inbound handlers in
 * the order they are added. A write on the channel starts at the tail, so
 * RPCRequestToJsonStrEncode sees it before StringEncoder and before anything nearer the head.
 */
package com.jalvadex.netty.client.initializer;

import com.jalvadex.netty.client.handler.RunInfoHandler;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.netty.client.handler.slam.EncryptCodec;
import com.jalvadex.netty.client.handler.slam.JsonStrToRPCResponseDecode;
import com.jalvadex.netty.client.handler.slam.RPCRequestToJsonStrEncode;
import com.jalvadex.netty.server.slam.handler.JsonStrSplitter;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

public class NettyClientSlamInitializer extends ChannelInitializer<NioSocketChannel> {
    @Override
    protected void initChannel(NioSocketChannel channel) throws Exception {
        ChannelPipeline pipe = channel.pipeline();
        pipe.addLast(new EncryptCodec());
        // The same static instance is also added by the other initializers. Netty refuses to add
        // one handler instance to a second pipeline unless its class is marked Sharable.
        pipe.addLast(SlamNettyClientActiveHandler.instance);
        pipe.addLast(new StringDecoder());
        pipe.addLast(new JsonStrSplitter());
        pipe.addLast(new JsonStrToRPCResponseDecode());
        pipe.addLast(new RunInfoHandler());
        pipe.addLast(new StringEncoder());
        // Added last, so whatever it emits for a channel write is what StringEncoder and the
        // handlers ahead of it receive.
        pipe.addLast(new RPCRequestToJsonStrEncode());
    }

}
