/*
 * Task kinds, each tied to a Long code from 1 to 7 that getValue returns. The kinds are random,
 * fixed-point, timed, charging, shutdown, reservation and parking tasks.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 * 任务类型
 */
public enum TaskType {

    /**
     * 随机任务
     */
    RANDOM_TASK(1L),
    /**
     * 定点任务
     */
    SPECIFY_TASK(2L),
    /**
     * 定时任务
     */
    TIMED_TASK(3L),
    /**
     * 充电任务
     */
    CHARGE_TASK(4L),
    /**
     * 关机任务
     */
    SHUTDOWN_TASK(5L),
    /**
     * 预约任务
     */
    ADVANCE_CALL_TASK(6L),
    /**
     * 停靠任务
     */
    PARKING_TASK(7L);

    private Long value;
    public Long getValue() {
        return value;
    }
    TaskType(Long value){
        this.value = value;
    }
}
