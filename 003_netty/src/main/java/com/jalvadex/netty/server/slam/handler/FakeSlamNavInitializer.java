/*
 * Builds the pipeline for each connection that serves JSON-RPC calls. Inbound bytes become text,
 * then whole JSON documents, then trees, and are finally dispatched to a service method. Replies
 * written from the pipeline tail go back out through StringEncoder and EncryptCodec.
 */
package com.jalvadex.netty.server.slam.handler;

import com.jalvadex.netty.client.handler.slam.EncryptCodec;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakeSlamNavInitializer extends ChannelInitializer<NioSocketChannel> {
    private static final Logger log = LoggerFactory.getLogger("slamInfo");

    @Override
    protected void initChannel(NioSocketChannel nioSocketChannel) throws Exception {
        // The splitter and loader keep per-connection state, so they are created anew for each
        // channel; only the sharable exception catcher is a shared singleton.
        ChannelPipeline pipeline = nioSocketChannel.pipeline();
        // 加密
        pipeline.addLast(new EncryptCodec());
        pipeline.addLast(new StringDecoder());
        // 处理字符串分包的问题
        pipeline.addLast(new JsonStrSplitter());
        // 字符串转json
        pipeline.addLast(new JsonNodeDecoder());
        // 匹配rpc-调用方法
        pipeline.addLast(new RPCResourceLoader());
        pipeline.addLast(SlamRuntimeExceptionCatcher.INSTANCE);
        // 回执
        pipeline.addLast(new StringEncoder());
    }
}
