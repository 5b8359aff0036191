/*
 * Builds the pipeline for connections subscribing to periodic robot status. It uses the same
 * decoding chain as the RPC pipeline, then SlamRunInfoSimplifier unwraps array messages and a
 * per-robot RunInfoPusher takes subscriptions and schedules pushes. Pushed text leaves through
 * StringEncoder and EncryptCodec.
 */
package com.jalvadex.netty.server.slam.handler.runInfo;

import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.handler.slam.EncryptCodec;
import com.jalvadex.netty.server.slam.handler.JsonNodeDecoder;
import com.jalvadex.netty.server.slam.handler.JsonStrSplitter;
import com.jalvadex.netty.server.slam.handler.SlamRuntimeExceptionCatcher;
import com.jalvadex.system.domain.SysRobot;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SLAM - 获取设备状态信息使用
 */
public class FakeSlamRunInfoInitializer extends ChannelInitializer<NioSocketChannel> {


    private static final Logger log = LoggerFactory.getLogger("slamInfo");

    @Override
    protected void initChannel(NioSocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        pipeline.addLast(new EncryptCodec());
        pipeline.addLast(new StringDecoder());
        pipeline.addLast(new JsonStrSplitter());
        pipeline.addLast(new JsonNodeDecoder());
        pipeline.addLast(new SlamRunInfoSimplifier());
        // 添加订阅处理器
        RunInfoPusher runInfoPusher;
        // If the robot lookup or pusher setup fails, the channel is closed and the exception
        // rethrown, aborting initialization rather than leaving a pipeline without a pusher.
        try {
            SysRobot robot = ChannelManager.robotOf(channel, false);
            runInfoPusher = RunInfoPusher.of(robot.getRobotNo());
        } catch (Exception e) {
            // 获取失败时直接关闭连接
            log.error("获取rpc服务实例状态失败", e);
            channel.close();
            throw e;
        }
        pipeline.addLast(runInfoPusher);
        pipeline.addLast(new SlamRuntimeExceptionCatcher());
        pipeline.addLast(new StringEncoder());
    }
}
