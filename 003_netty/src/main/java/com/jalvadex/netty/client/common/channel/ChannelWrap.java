/*
 * Writes a message to a Netty channel and blocks until the write finishes, reporting a null or
 * inactive channel, a failed write or an interrupted wait as IllegalStateException.
 */
package com.jalvadex.netty.client.common.channel;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public class ChannelWrap {

  public static void writeAndFlush(Channel channel,
      Object msg) throws IllegalStateException {

    if (channel == null) {
      throw new IllegalStateException("未获取到对应channel");
    }

    if (!channel.isActive()) {
      throw new IllegalStateException("连接已关闭");
    }
    try {
      ChannelFuture future = channel.writeAndFlush(msg).sync();
      if (!future.isSuccess()) {
        throw new IllegalStateException(String.format("命令发送失败:%s", future.cause()));
      }
    } catch (InterruptedException ignored) {
      throw new IllegalStateException("等待命令发送过程中被打断");
    }
  }
}
