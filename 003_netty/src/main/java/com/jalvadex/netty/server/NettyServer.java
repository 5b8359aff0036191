/*
 * Starts a blocking Netty TCP server on the configured port, with one event-loop group accepting
 * connections and another serving them. Each accepted channel gets a UTF-8 string encoder and the
 * injected NettyServerHandler. Both groups are shut down once the server channel closes or the
 * wait is interrupted.
 */
package com.jalvadex.netty.server;

import com.jalvadex.netty.server.handler.NettyServerHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * TCP服务, 端口为 netty.server.port
 */
@Component
public class NettyServer {

    @Value("${netty.server.port}")
    private int port;

    @Autowired
    private NettyServerHandler nettyServerHandler;

    /**
     * Blocks the calling thread until the server channel closes.
     */
    public void serverRun() {
        System.out.println("正在启动TCP服务器");
        NioEventLoopGroup boss = new NioEventLoopGroup();
        NioEventLoopGroup work = new NioEventLoopGroup();
        try {
            ServerBootstrap bootstrap = new ServerBootstrap();
            bootstrap.group(boss, work)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) {
                            // 上下线通知以文本写出; 读到的数据原样(ByteBuf)交给处理器
                            socketChannel.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
                            // The same injected handler instance is added to every connection,
                            // which Netty allows only for a handler marked @Sharable.
                            socketChannel.pipeline().addLast(nettyServerHandler);
                        }
                    });
            // sync() waits for the bind and rethrows its failure, such as a port already in use.
            Channel channel = bootstrap.bind(port).sync().channel();
            System.out.println("TCP服务器启动成功：" + channel);
            channel.closeFuture().sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println("运行出错：" + e);
        } finally {
            // Runs on normal close and on interruption alike, so the event-loop threads are
            // released in both cases.
            boss.shutdownGracefully();
            work.shutdownGracefully();
            System.out.println("TCP服务器已关闭");
        }
    }
}
