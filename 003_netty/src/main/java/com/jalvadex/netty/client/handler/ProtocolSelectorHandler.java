/*
 * Inspects the first byte of a new connection's data without consuming it. It then installs one
 * handler set: Seer navigation responses, length-framed push status, or brace-started project
 * text. Afterwards it removes itself from the pipeline. On removal, ByteToMessageDecoder forwards
 * the bytes it still holds to the newly added handlers.
 */
package com.jalvadex.netty.client.handler;

import com.jalvadex.netty.client.common.enumpool.Ports;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.net.InetSocketAddress;
import java.util.List;

public class ProtocolSelectorHandler extends ByteToMessageDecoder {

    private static final String PUSH_PREFIX = "Z";
    private static final String PROJECT_PREFIX = "{";
    private static final Byte SEER_RESPONSE_PREFIX = 0x5A;
    // The project handler's walks (tryRun, pointRun) block while they wait for the robot, so they
    // run here, off the Netty event loops that read the robots' status and answers.
    private static final EventExecutorGroup PROJECT_EXECUTORS = new DefaultEventExecutorGroup(16);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // The Seer check runs first and also requires the navigation port. A 0x5A first byte from
        // any other port falls through to the later prefix tests.
        if (isSeerResponse(in) && ((InetSocketAddress) ctx.channel().remoteAddress()).getPort() == Ports.SEER_NAV_PORT)
            addSeerResponse(ctx.pipeline());

        else if (isPushSocket(in)) {
            System.out.println("addPushSocketHandlers");
            addPushSocketHandlers(ctx.pipeline());
        }
        else if (isCustomProcotol(in)) {
            System.out.println("addProjectProtocolHandlers");
            addProjectProtocolHandlers(ctx.pipeline());
        }
        // Removal happens whether or not a prefix matched. If none matched, this handler adds
        // nothing, and later bytes reach whatever handlers were already in the pipeline.
        ctx.pipeline().remove(this.getClass());
    }

    private boolean isSeerResponse(ByteBuf in) {
        boolean flag = in.readableBytes() != 0 && SEER_RESPONSE_PREFIX.equals(in.readByte());
        in.resetReaderIndex();
        return flag;
    }

    /**
     * Reads the prefix between mark and reset, so the reader index is unchanged when the test
     * returns.
     */
    private boolean isPushSocket(ByteBuf byteBuf) {
        if (byteBuf.readableBytes() < PUSH_PREFIX.length()) {
            return false;
        } else {
            // 获取最初读取下标的原始索引
            // 备份读取下标
            byteBuf.markReaderIndex();

            byte[] content = new byte[PUSH_PREFIX.length()];
            byteBuf.readBytes(content);
            // 重置读取下标
            byteBuf.resetReaderIndex();

            String s = new String(content, CharsetUtil.UTF_8);
            return s.equals(PUSH_PREFIX);
        }
    }

    private boolean isCustomProcotol(ByteBuf byteBuf){
        if (byteBuf.readableBytes() < PROJECT_PREFIX.length()) {
            return false;
        } else {
            // 备份读取下标
            byteBuf.markReaderIndex();

            byte[] content = new byte[PROJECT_PREFIX.length()];
            byteBuf.readBytes(content);
            // 重置读取下标
            byteBuf.resetReaderIndex();

            String s = new String(content, CharsetUtil.UTF_8);
            return s.equals(PROJECT_PREFIX);
        }
    }

    /**
     * RunInfoHandler must already be in the pipeline, because its context name anchors the
     * inserts. Without it, context returns null before name is called.
     */
    private void addPushSocketHandlers(ChannelPipeline pipeline) {
        // 加在RunInfoHandler之前, 使其收到NettyClientHandler发出的RunInfo
        String runInfo = pipeline.context(RunInfoHandler.class).name();
        // The length sits in bytes 4 to 7. The frame spans 4+4+N+8 bytes, and 16 are stripped. For
        // example, N=100 gives a 116-byte frame and hands a 100-byte body to StringDecoder.
        pipeline.addBefore(runInfo, null, new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 4, 4, 8, 16));
        pipeline.addBefore(runInfo, null, new StringDecoder());
        pipeline.addBefore(runInfo, null, new NettyClientHandler());
    }

    private void addProjectProtocolHandlers(ChannelPipeline pipeline){
        pipeline.addLast(new StringDecoder());
        // Project text gets no framing, so each read chunk reaches NettyClientProjectHandler as it
        // arrives.
        pipeline.addLast(PROJECT_EXECUTORS, new NettyClientProjectHandler());
    }

    private void addSeerResponse(ChannelPipeline pipeline) {
        // The header uses the same layout as the push frames, but nothing is stripped.
        // SeerResponseHandler therefore receives the 16-byte header plus the body.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 4, 4, 8, 0));
        pipeline.addLast(new SeerResponseHandler());
    }

    private void addHTTPHandlers(ChannelPipeline pipeline) {
        pipeline.addLast(new HttpServerCodec());
        pipeline.addLast(new HttpObjectAggregator(8192));
    }
}
