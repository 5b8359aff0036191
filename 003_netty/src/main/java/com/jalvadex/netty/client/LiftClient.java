package com.jalvadex.netty.client;

import com.jalvadex.netty.client.common.lift.ModbusLiftUtil;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.mapper.SysLiftMapper;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 电梯: reads the registers of lift 1 (sys_lift) over Modbus TCP once a second and keeps them for
 * the robot handlers. Each read opens its own connection, as the equipment reads do.
 */
@Component
public class LiftClient {

    private static final Logger log = LoggerFactory.getLogger(LiftClient.class);

    /** Registers read_lift_start_reg.. of ModbusLiftUtil: floor at index 0, door open when index 4 is 1. */
    private static volatile int[] liftInfo = new int[ModbusLiftUtil.read_lift_num];

    @Autowired
    private SysLiftMapper sysLiftMapper;

    private final EquipmentClient modbusClient = new EquipmentClient();

    public static int[] getLiftInfo() {
        return liftInfo;
    }

    /**
     * Starts polling on its own thread and returns. A disabled lift is not polled.
     */
    public void serverRun() {
        SysLift sysLift = sysLiftMapper.selectSysLiftByLiftId(1L);
        if (sysLift.getLiftEnable() != 1) {
            return;
        }
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> {
            try {
                liftInfo = modbusClient.readHoldingRegisters(ModbusLiftUtil.read_lift_start_reg,
                        ModbusLiftUtil.read_lift_num, sysLift.getLiftIp(), sysLift.getLiftPort().intValue()).getRegisters();
            } catch (Exception e) {
                log.warn("lift {}:{} not read: {}", sysLift.getLiftIp(), sysLift.getLiftPort(), e.toString());
            }
        }, 0, 1, TimeUnit.SECONDS);
    }
}
