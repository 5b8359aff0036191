/*
 * Forwards each RunInfo that NettyClientHandler fires to the subscribers registered on this
 * handler. Each channel's pipeline holds its own instance, and with it its own subscriber list.
 */
package com.jalvadex.netty.client.handler;

import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.runInfo.RunInfoSubscriber;
import com.jalvadex.netty.client.common.runInfo.RunInfoSubscriberContainer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunInfoHandler extends SimpleChannelInboundHandler<RunInfo> {
    private static final Logger log = LoggerFactory.getLogger("runInfo");

    private final RunInfoSubscriberContainer subscribers = new RunInfoSubscriberContainer();

    public void asSubscribe(RunInfoSubscriber subscriber) {
        subscribers.asSubscriber(subscriber);
    }

    public void cancel(RunInfoSubscriber subscriber) {
        subscribers.cancel(subscriber);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, RunInfo runInfo) throws Exception {
        // EMPTY_INFO is compared by identity and never wakes subscribers. Each awake call receives
        // the channel so a subscriber knows which robot connection reported.
        if (runInfo != RunInfo.EMPTY_INFO)
            subscribers.awake(runInfo, context.channel());
    }
}
