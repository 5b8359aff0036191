/*
 * Runnable bean that runs the Netty TCP server's serverRun on the thread the application's startup
 * code hands it to.
 */
package com.jalvadex.thread;

import com.jalvadex.netty.server.NettyServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: TCP服务
 */
@Component
public class ThreadServer implements Runnable{

    @Autowired
    private NettyServer nettyServer;

    @Override
    public void run() {
        nettyServer.serverRun();
    }
}
