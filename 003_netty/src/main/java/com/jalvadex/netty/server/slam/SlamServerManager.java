/*
 * Starts two simulated SLAM Netty servers, navigation on SLAM_NAV_PORT and run info on
 * SLAM_RUN_INFO_PORT, each guarded by its own AtomicBoolean so it starts at most once per process.
 * LOCAL_HOST is fixed at class load: the configured fake host, else the first non-loopback address
 * without a colon, else 127.0.0.1. Only the run-info server binds to that address; the navigation
 * server binds the port on all interfaces. RPCInstancesMap keys RPCService instances by robot id,
 * and isFakeHost defers to SysEmulateMapper.
 */
package com.jalvadex.netty.server.slam;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.server.slam.RPCService.RPCService;
import com.jalvadex.netty.server.slam.handler.FakeSlamNavInitializer;
import com.jalvadex.netty.server.slam.handler.runInfo.FakeSlamRunInfoInitializer;
import com.jalvadex.system.mapper.SysEmulateMapper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * 类说明：模拟启动一个导航服务
 * 里面有2个Netty服务，分别模拟导航接口和运行信息接口
 */
public class SlamServerManager
{
    private static final Logger log = SlamLog.log;

    /**
     * Claimed by compareAndSet before binding and never reset, so a start that throws is not tried
     * again by later calls.
     */
    private static final AtomicBoolean NAV_SERVER_RUNNING = new AtomicBoolean(false);

    private static final AtomicBoolean RUN_INFO_SERVER_RUNNING = new AtomicBoolean(false);

    public static final ConcurrentHashMap<Long /*robotId*/, RPCService> RPCInstancesMap = new ConcurrentHashMap<>();

    /**
     * 本机地址，在类加载时取得
     */
    public static final String LOCAL_HOST;
    static {
        // Runs once when the class loads, so the host chosen here is fixed for the process.
        LOCAL_HOST = initLocalHost();
        log.info("slam fake server running at {}", LOCAL_HOST);
    }

    private static String initLocalHost(){
        // 配置了 aubo.fakeHost 时用该地址
        if (StringUtils.isNotEmpty(AuboConfig.getFakeHost())) {
            return AuboConfig.getFakeHost();
        }
        String s = "127.0.0.1";
        try
        {
            Enumeration<NetworkInterface> networkInterfaces =  NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    // The colon test skips IPv6 text forms, so the first non-loopback IPv4 address
                    // in enumeration order is returned.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                        System.out.println("Interface: " + networkInterface.getName());
                        System.out.println("IP Address: " + inetAddress.getHostAddress());
                        s = inetAddress.getHostAddress();
                        return s;
                    }
                }
            }
        }
        catch (Exception e){}
        return s;
    }

    /**
     * Navigation starts first; if it throws, the run-info server is not started in that call.
     */
    public static void tryRunFakeServer() throws Exception
    {
        navServerRun();
        runInfoServerRun();
    }

    private static void runInfoServerRun(){
        int port = Ports.SLAM_RUN_INFO_PORT;
        if(RUN_INFO_SERVER_RUNNING.compareAndSet(false, true)){
            final NioEventLoopGroup work = new NioEventLoopGroup();
            final NioEventLoopGroup boss = new NioEventLoopGroup();
            try
            {
                ChannelFuture channelFuture = new ServerBootstrap().group(boss, work)
                        .channel(NioServerSocketChannel.class)
                        .childHandler(new FakeSlamRunInfoInitializer())
                        .bind(LOCAL_HOST, port).sync();
                if (channelFuture.isSuccess())
                {
                    log.info("fake slam runInfo nav server running");
                } else
                {
                    log.error("fake slam runInfo server start error");
                }
            }
            catch (InterruptedException e)
            {
                // Only interruption is wrapped here; other bind failures from sync pass through
                // unchanged.
                throw new RuntimeException(e);
            }
        }
    }

    private static void navServerRun() throws Exception
    {
        int port = Ports.SLAM_NAV_PORT;
        if(NAV_SERVER_RUNNING.compareAndSet(false, true)){
            try {
                final NioEventLoopGroup work = new NioEventLoopGroup();
                final NioEventLoopGroup boss = new NioEventLoopGroup();
                ChannelFuture channelFuture = new ServerBootstrap().group(boss, work)
                        .channel(NioServerSocketChannel.class)
                        .childHandler(new FakeSlamNavInitializer())
                        .bind(port).sync();
                if (channelFuture.isSuccess())
                {
                    log.info("fake slam nav server running");
                } else
                {
                    log.error("fake slam nav server start error");
                }
            } catch (Exception e) {
                // Any start failure, bind errors included, comes back wrapped in a checked
                // Exception.
                throw new Exception(e);
            }
        }
    }

    public static boolean isFakeHost(String host)
    {
        // The mapper bean is fetched on every call, and the answer comes from the emulation
        // records it queries.
        SysEmulateMapper mapper = BeanProvider.getBean(SysEmulateMapper.class);
        return mapper.isEmulateHost(host);
    }
}
