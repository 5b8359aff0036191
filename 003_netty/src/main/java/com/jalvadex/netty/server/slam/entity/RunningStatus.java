package com.jalvadex.netty.server.slam.entity;

/**
 * 运行状态
 * NONE
 *    正常运行模式
 * NORMAL
 * 暂停
 * PAUSE
 * 急停
 * EMERGENCY_STOP
 * 阻挡
 * BLOCKED
 * 测距异常
 * LOCALIZATION_LOSS
 * 电机异常
 * MOTOR_ABNORMALITY
 * 激光雷达异常
 * LASER_DISCONNECTION
 * 深度相机异常
 * CAMERA_DISCONNECTION
 * IMU异常
 * IMU_DISCONNECTION
 */

public enum RunningStatus {
    /**
     * NONE is 0 and NORMAL is 1; every pause, stop or fault state has a negative code, from -1
     * down to -8.
     */
    NONE(0),
    NORMAL(1),
    PAUSE(-1),
    EMERGENCY_STOP(-2),
    BLOCKED(-3),
    LOCALIZATION_LOSS(-4),
    MOTOR_ABNORMALITY(-5),
    LASER_DISCONNECTION(-6),
    CAMERA_DISCONNECTION(-7),
    IMU_DISCONNECTION(-8);

    private final Integer code;

    RunningStatus(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
