/*
 * Runnable bean that starts the peripheral client and then the elevator client on the same thread,
 * so the elevator client starts only once the peripheral client's serverRun has returned.
 */
package com.jalvadex.thread;

import com.jalvadex.netty.client.EquipmentClient;
import com.jalvadex.netty.client.LiftClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: Modbus外设服务
 */
@Component
public class ThreadModbusClient implements Runnable{

    @Autowired
    private EquipmentClient equipmentClient;//外设
    @Autowired
    private LiftClient liftClient;//电梯

    @Override
    public void run() {
        equipmentClient.serverRun();
        liftClient.serverRun();
    }
}
