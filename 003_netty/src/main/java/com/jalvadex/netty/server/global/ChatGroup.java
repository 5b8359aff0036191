/*
 * Process-wide, thread-safe map from a String key to a ChannelGroup, reached through a static
 * field.
 */
package com.jalvadex.netty.server.global;

import io.netty.channel.group.ChannelGroup;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ChatGroup {
    // 放匹配对象的池子
    public static ConcurrentMap<String, ChannelGroup> chatGroupMap = new ConcurrentHashMap<>();
}
