/*
 * Runnable bean that starts the Netty TCP client on its calling thread; @SneakyThrows lets checked
 * exceptions from serverRun leave run without a throws clause.
 */
package com.jalvadex.thread;

import com.jalvadex.netty.client.NettyClient;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: TCP客户端
 */
@Component
public class ThreadClient implements Runnable{

    @Autowired
    private NettyClient nettyClient;

    @SneakyThrows
    @Override
    public void run() {
        nettyClient.serverRun();
    }
}
