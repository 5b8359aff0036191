/*
 * Holds one process-wide ChannelGroup; DefaultChannelGroup drops each member automatically once
 * that channel closes.
 */
package com.jalvadex.netty.server.handler;

import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

public class MyChannelHandlerPool {
    public static ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

}
