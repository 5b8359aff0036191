/*
 * Boots the Spring context without DataSource auto-configuration, then starts four long-running
 * Runnable beans (TCP server, TCP client, Modbus peripheral clients, AMR server) on Hutool's
 * shared thread pool. Spring builds this class as a bean and calls its private autowired setters,
 * which copy the injected beans into static fields that the static main method can read.
 */
package com.jalvadex;

import cn.hutool.core.thread.ThreadUtil;

import com.jalvadex.thread.ThreadAMRServer;
import com.jalvadex.thread.ThreadClient;
import com.jalvadex.thread.ThreadModbusClient;
import com.jalvadex.thread.ThreadServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class })
public class AuboApplication
{
    private static ThreadServer threadServer;
    // Holds the running context so static code can reach beans after startup.
    public static ConfigurableApplicationContext context;
    private static ThreadClient threadClient;
    private static ThreadModbusClient threadModbusClient;
    private static ThreadAMRServer threadAMRServer;

    @Autowired
    private void setThreadServer(ThreadServer threadServer) {
        AuboApplication.threadServer = threadServer;
    }
    @Autowired
    private void setThreadClient(ThreadClient threadClient) {
        AuboApplication.threadClient = threadClient;
    }

    @Autowired
    private void setThreadModbusClient(ThreadModbusClient threadModbusClient) {
        AuboApplication.threadModbusClient = threadModbusClient;
    }

    @Autowired
    private void setThreadAMRServer(ThreadAMRServer threadAMRServer){
        AuboApplication.threadAMRServer = threadAMRServer;
    }
    public static void main(String[] args)
    {
        context= SpringApplication.run(AuboApplication.class, args);
        System.out.println("(♥◠‿◠)ﾉﾞ  星河调度后台管理系统启动成功   ლ(´ڡ`ლ)ﾞ ");


        // Runs only after SpringApplication.run has returned, by which point the setters have
        // filled the static fields; each Runnable is handed off so main does not block on it.
        ThreadUtil.execute(threadServer);
        ThreadUtil.execute(threadClient);
        ThreadUtil.execute(threadModbusClient);
        ThreadUtil.execute(threadAMRServer);
    }
}
