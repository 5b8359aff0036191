/*
 * Handles UDP in both directions. Received datagrams are decoded as GBK text and printed, and
 * sendUdpData sends UTF-8 text to a given address. The sending channel and its event loop group
 * are static, so every instance shares one channel, created lazily and recreated after it closes.
 */
package com.jalvadex.netty.server.handler;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public class NettyAMRServerHandler  extends SimpleChannelInboundHandler<DatagramPacket> {
    public static Channel channel;

    public static int state = 0;

    public static EventLoopGroup group = null;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
        ByteBuf byteBuf = msg.content();
        // SimpleChannelInboundHandler releases the packet after this method returns, so its
        // content must not be kept beyond it.
        String correctMessage = byteBuf.toString(Charset.forName("GBK"));             //udp接收到的字节转换汉字
        System.out.println(correctMessage);

    }



    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Closes the shared static channel rather than ctx.channel(), because getChannel returns
        // the static field.
        Channel channel = getChannel();
        channel.close();
    }

    /**
     * UDP数据单独发送
     * @param command 需要发送的数据内容
     * @param targetIp  目标IP
     * @param targetPort    目标端口
     */
    public void sendUdpData(String command,String targetIp,int targetPort) throws Exception {
        // The first call, or one after the channel has closed, makes a new event loop group and binds
        // local port 8089 with broadcast enabled; later calls send on that open channel.
        if (channel == null || !channel.isActive()) {
            // The old group is shut down before a new one replaces it, so its threads are not left
            // running.
            if (group != null) {
                group.shutdownGracefully();
            }
            group = new NioEventLoopGroup();
            Bootstrap b = new Bootstrap();
            // remoteAddress is used only by connect(). This channel is bound, not connected, so
            // each DatagramPacket carries its own destination. SO_BROADCAST allows sending to
            // broadcast addresses.
            b.group(group).channel(NioDatagramChannel.class)
                    .option(ChannelOption.SO_BROADCAST, true)
                    .remoteAddress(targetIp, targetPort)
                    .handler(new NettyAMRServerHandler());

            // Local port 8089 must be free at this point, otherwise sync() throws and the channel
            // field keeps its old value.
            channel =  b.bind(8089).sync().channel();
        }

        // A later call with a different target still reuses the open channel; the address in each
        // packet picks where it goes.
        channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(command, CharsetUtil.UTF_8),
                new InetSocketAddress(targetIp, targetPort)));
    }

    public Channel getChannel(){
        return channel;
    }

    public EventLoopGroup getGroup(){
        return group;
    }

}
