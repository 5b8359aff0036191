/*
 * Builds the pipeline for the SLAM run-info connection. Inbound data passes the inbound handlers
 * in the order added: decoding to String, stripping control characters, splitting and parsing
 * JSON, then SlamRunInfoReceiver and RunInfoHandler. The shared exception catcher sits after all
 * of them.
 */
package com.jalvadex.netty.client.initializer;

import com.jalvadex.netty.client.handler.RunInfoHandler;
import com.jalvadex.netty.client.handler.slam.EncryptCodec;
import com.jalvadex.netty.client.handler.slam.SlamRunInfoReceiver;
import com.jalvadex.netty.client.handler.slam.SlamRunInfoRequester;
import com.jalvadex.netty.client.handler.slam.StringSimplifier;
import com.jalvadex.netty.server.slam.handler.JsonNodeDecoder;
import com.jalvadex.netty.server.slam.handler.JsonStrSplitter;
import com.jalvadex.netty.server.slam.handler.SlamRuntimeExceptionCatcher;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

public class SlamRunInfoInitializer extends ChannelInitializer<NioSocketChannel> {
    @Override
    protected void initChannel(NioSocketChannel nioSocketChannel) throws Exception {
        ChannelPipeline pipeline = nioSocketChannel.pipeline();
        pipeline.addLast(new EncryptCodec());
        pipeline.addLast(new SlamRunInfoRequester());
        pipeline.addLast(new StringDecoder());
        // Must stay after StringDecoder, because StringSimplifier casts each message to String.
        pipeline.addLast(new StringSimplifier());
        pipeline.addLast(new JsonStrSplitter());
        pipeline.addLast(new JsonNodeDecoder());
        pipeline.addLast(new SlamRunInfoReceiver());
        pipeline.addLast(new RunInfoHandler());
        // A single shared instance serves every channel. Placed after the inbound handlers, it
        // receives exceptions they forward down the pipeline.
        pipeline.addLast(SlamRuntimeExceptionCatcher.INSTANCE);
        // Being at the tail, StringEncoder turns a String written on the channel into bytes first.
        // Those bytes then pass any outbound handlers nearer the head.
        pipeline.addLast(new StringEncoder());
    }


}
