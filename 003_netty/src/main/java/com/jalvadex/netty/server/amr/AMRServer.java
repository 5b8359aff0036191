/*
 * Opens a UDP channel on local port 8089 with NettyAMRServerInitializer's handlers. It blocks the
 * calling thread until that channel closes, then shuts the event loop group down.
 */
package com.jalvadex.netty.server.amr;

import com.jalvadex.netty.server.initializer.NettyAMRServerInitializer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

import org.springframework.stereotype.Component;

@Component
public class AMRServer {
    public void serverRun(){
        System.out.println("正在启动AMR服务器");
        NioEventLoopGroup boss = new NioEventLoopGroup();

        try {
            Bootstrap b = new Bootstrap();
            // UDP has no accept step, so a plain Bootstrap with a single group is used rather than
            // ServerBootstrap.
            b.group(boss)
                    .channel(NioDatagramChannel.class)
                    .handler(new NettyAMRServerInitializer());

            //服务器绑定端口监听
            ChannelFuture f = b.bind(8089).sync();
            Channel channel = f.channel();
            System.out.println("AMR服务器启动成功："+channel);
            //监听服务器关闭监听
            channel.closeFuture().sync();

        }catch(InterruptedException e) {
            e.printStackTrace();
            System.out.println("运行出错："+e);
        }finally {
            // Runs after a normal close, an interrupt or any other exception. Only
            // InterruptedException is caught; a failed bind still propagates after the group has
            // been shut down.
            boss.shutdownGracefully();
            System.out.println("AMR服务器已关闭");
        }

    }
}
