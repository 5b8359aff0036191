package com.jalvadex.netty.server.slam.entity;

/**
 * 运行模式
 * NONE
 * 正常启动SLAM导航功能，处于导航模式，包含定位功能。规划当前位置到目的地的最优路径，开始沿着路径移动。
 * START
 * 建立地图模式
 * MAPPING
 * 
 * NAVIGATE
 * 【预留功能】当需要充电时，将会开启该模式，寻找合适充电位置并到达充电地点。
 * CHARGING
 * 停止手动模式
 * STOP
 * 
 */
public enum RunningMode {
    /**
     * Codes 0 to 5 follow declaration order, so a new constant needs its own unused code.
     */
    NONE(0),
    START(1),
    MAPPING(2),
    NAVIGATE(3),
    CHARGING(4),
    STOP(5);

    private final Integer code;

    RunningMode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
