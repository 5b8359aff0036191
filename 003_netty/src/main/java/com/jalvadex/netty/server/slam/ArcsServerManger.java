/*
 * Starts one Netty NIO server on a fixed port, with NettyServerInitializer setting up each
 * accepted channel, and returns that port. A static running flag makes calls after a successful
 * start skip the bind and only return the port, which getAvailablePort takes from Ports. The class
 * also keeps two static maps between robot ids and ports and an attribute key typed for an
 * RPCService.
 */
package com.jalvadex.netty.server.slam;

import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.server.initializer.NettyServerInitializer;
import com.jalvadex.netty.server.slam.RPCService.RPCService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.AttributeKey;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类说明：模拟服务器管理，服务端为单例
 */
public class ArcsServerManger
{
    private static final Logger log = LoggerFactory.getLogger("arcsInfo");

    private static final ConcurrentHashMap<Long /*robotId*/, Integer /*port*/> robotIdToPort = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer /*port*/, Long /*robotId*/> portToRobotIdMap = new ConcurrentHashMap<>();

    private static boolean running = false;

    public static final AttributeKey<RPCService> RPC_SERVICE_INSTANCE_ATTR_KEY = AttributeKey.valueOf("instance");

    /**
     * 启动一个模拟服务器，只启动一次
     * @throws Exception
     * @return 服务端口
     */
    public static int tryRunFakeServer() throws Exception {
        // The port is read before the running check, so repeat calls return the same port without
        // binding again.
        int port = getAvailablePort();
        if(!running) {
            try {
                final NioEventLoopGroup work = new NioEventLoopGroup();
                final NioEventLoopGroup boss = new NioEventLoopGroup();
                // The boss group accepts connections and the work group serves child channels;
                // sync blocks until the bind finishes and rethrows its failure, which the catch
                // wraps.
                new ServerBootstrap().group(boss, work)
                        .channel(NioServerSocketChannel.class)
                        .childHandler(new NettyServerInitializer())
                        .bind(port)
                        .addListener(x -> {
                            if (x.isSuccess()) {
                                log.info("fake server running in " + port);
                            } else {
                                log.error("fake server start error in " + port);
                            }
                        }).sync();
            } catch (Exception e) {
                throw new Exception(e);
            }
            // Set only after the bind succeeded, so a failed start leaves it false and the next
            // call tries again.
            running = true;
        }
        return port;
    }

    /**
     * 获取监听端口，目前为固定端口
     */
    private static int getAvailablePort(){
        return Ports.SLAM_PROj_PORT;
    }
}
