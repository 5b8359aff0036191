package com.jalvadex.netty.client.common;

/**
 * Shared codes: flags use 1 for yes and 0 for no. Battery limits are fractions of full charge kept
 * as strings, so "0.25" is a quarter.
 */
public interface Pool {
    /**
     * 机器人是否空闲 1：是 0：否.
     */
    Integer ROBOT_IS_IDLE = 1;

    Integer ROBOT_IS_NOT_IDLE = 0;

    /**
     * 机器人是否可用 1：是 0：否.
     */
    Integer ROBOT_IS_ENABLE = 1;

    Integer ROBOT_IS_NOT_ENABLE = 0;

    /**
     * 机器人充电桩是否可用 1：是 0：否.
     */
    Integer CHARGE_IS_ENABLE = 1;

    Integer CHARGE_IS_NOT_ENABLE = 0;

    /**
     * 任务状态-1-初始化.
     */
    Long TASK_STATUS_INIT = 1L;

    /**
     * 任务状态-2-执行中.
     */
    Long TASK_STATUS_RUNNING = 2L;

    /**
     * 任务状态-3-完成.
     */
    Long TASK_STATUS_END = 3L;

    /**
     * 默认采用的电量下限.
     */
    String DEFAULT_BATTERY_LOWER = "0.25";

    /**
     * 默认采用的电量上限.
     */
    String DEFAULT_BATTERY_UPPER = "0.95";

}
