/*
 * Last inbound handler of both slam pipelines: it logs any exception reaching it and neither
 * forwards it nor closes the channel.
 */
package com.jalvadex.netty.server.slam.handler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class SlamRuntimeExceptionCatcher extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger("slamInfo");
    /**
     * Stateless and marked sharable, so one instance may sit in many pipelines.
     */
    public static final SlamRuntimeExceptionCatcher INSTANCE = new SlamRuntimeExceptionCatcher();

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("runtime exception caught in slam", cause);
    }
}
