/*
 * Task lifecycle states, each carrying a Long code that getValue returns: 1 waiting, 2 running, 3
 * ended.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 *  任务状态
 */
public enum TaskStatus {

    /**
     * 等待
     */
    TASK_STATUS_INIT(1L),
    /**
     * 执行中
     */
    TASK_STATUS_RUNNING(2L),
    /**
     * 任务结束
     */
    TASK_STATUS_END(3L);

    private Long value;
    public Long getValue() {
        return value;
    }
    TaskStatus(Long value){
        this.value = value;
    }
}
