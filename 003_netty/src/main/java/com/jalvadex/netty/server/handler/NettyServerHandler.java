/*
 * Shared, Spring-managed server handler that keeps connected channels in a static ChannelGroup and
 * announces joins and departures to it. Each read prints a JSON view of NettyClient's robot map
 * and sends no reply. Because the group is static, every pipeline using this handler shares one
 * membership list.
 */
package com.jalvadex.netty.server.handler;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.NettyClient;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Component;

@ChannelHandler.Sharable
@Component
public class NettyServerHandler extends SimpleChannelInboundHandler<Object> {
	
	// 定义channel组,管理所有channel
	// GlobalEventExecutor.INSTANCE 是全局的事件执行器，是一个单例
	private static ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
	private static ConcurrentMap<String, ChannelId> channelMap = new ConcurrentHashMap<String, ChannelId>();  // 客户端标识 ----- 对应的channel
	private static Map<String, Future> futureMap = new ConcurrentHashMap<String, Future>();   // 对应每个channel的Future

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		// With no decoder ahead, msg is a ByteBuf; SimpleChannelInboundHandler releases it after
		// channelRead0 returns.
		// Builds a JSON snapshot of the robot map on each read; it is only printed, nothing is
		// sent back.
		JSONObject data = new JSONObject(NettyClient.getRobotMap());
		System.out.println(data);
	}
	
	// 覆盖handleAdded 当有新的连接加入就执行
	public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel(); 
		// 通知已有客户后将该客户加入chatgroup
		channelGroup.writeAndFlush(" 【服务器】 -" + channel.remoteAddress() + " 加入\n");
		// ChannelGroup is a set, so adding the same channel again in channelActive still leaves
		// one entry.
		channelGroup.add(channel);  
		System.out.println(channelGroup.size());
	}
	
	// 覆盖handlerRemoved 当有新的连接断开
	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		channelGroup.writeAndFlush(" 【服务器】 -" + channel.remoteAddress() + " 离开\n");
		// On a normal close channelInactive runs before this method and has already removed the
		// channel. The notice therefore goes to the others, and the printed size excludes the
		// leaving channel.
		System.out.println(channelGroup.size());
	}
	
	// 识别客户端什么时候上线了
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		channelGroup.add(channel);
		System.out.println(channel.remoteAddress() + " 上线了");
	}
	
	//  识别客户端什么时候下线了
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		// Removing a channel that is not in the group has no effect.
		channelGroup.remove(channel);
		System.out.println(channel.remoteAddress() + " 下线了");
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		System.out.println("出现异常停止运行...");
		cause.printStackTrace();
		// Closing fires channelInactive, which removes the channel from the group.
		ctx.close();
	}

}
