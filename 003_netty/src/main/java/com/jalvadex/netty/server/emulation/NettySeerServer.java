/*
 * Runs an emulated server that listens on several TCP ports at once. One ServerBootstrap binds
 * each port, and every accepted connection gets nettyServerInitializer's pipeline. serverRun
 * blocks until the first listening channel closes, then shuts both groups down, which also ends
 * the other listeners.
 */
package com.jalvadex.netty.server.emulation;

import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.server.initializer.NettyServerInitializer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.springframework.beans.factory.annotation.Autowired;

public class NettySeerServer {

    @Autowired
    private NettyServerInitializer nettyServerInitializer; // 服务端初始化器


    public void serverRun(String IP) {

        System.out.println("正在启动仿真Seer服务器");

        NioEventLoopGroup boss = new NioEventLoopGroup();
        NioEventLoopGroup work = new NioEventLoopGroup();


        try {
            ServerBootstrap bootstrap = new ServerBootstrap();
            // boss accepts connections for all the listening channels; work handles the I/O of the
            // accepted connections.
            bootstrap.group(boss, work);// 设置线程组

            bootstrap.channel(NioServerSocketChannel.class);// 设置服务端实现类
            bootstrap.childHandler(nettyServerInitializer);// 设置初始化器 服务端初始化器

            // Only this first channel is kept, and its closing is what ends serverRun.
            ChannelFuture f = bootstrap.bind(Ports.SEER_RUN_INFO_PORT).sync(); // 设置端口并绑定
            Channel channel = f.channel();
            // Each further bind creates another listening channel with the same child setup. A
            // port already in use makes sync() throw, and the finally block then shuts the groups
            // down.
            bootstrap.bind(SeerProtoType.Status.port).sync(); // 设置端口并绑定
            bootstrap.bind(SeerProtoType.Control.port).sync(); // 设置端口并绑定
            bootstrap.bind(Ports.SEER_NAV_PORT).sync(); // 设置端口并绑定
            bootstrap.bind(19207).sync(); // 设置端口并绑定
            bootstrap.bind(Ports.SEER_PROj_PORT).sync(); // 设置端口并绑定

            channel.closeFuture().sync();// 监听服务器关闭监听

        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println("运行出错：" + e);

        } finally {

            boss.shutdownGracefully(); // 关闭主线程组
            work.shutdownGracefully();
            System.out.println("socket服务器已关闭");
        }

    }

}
