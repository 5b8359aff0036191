/*
 * Runnable bean that calls the AMR server's serverRun on whichever thread executes it; the
 * application hands it to a pooled thread at startup.
 */
package com.jalvadex.thread;

import com.jalvadex.netty.server.amr.AMRServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: AMR服务
 */
@Component
public class ThreadAMRServer implements Runnable{

    @Autowired
    private AMRServer amrServer;

    @Override
    public void run() {
        amrServer.serverRun();
    }
}
