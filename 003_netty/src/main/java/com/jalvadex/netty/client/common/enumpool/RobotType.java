/*
 * Names the robot kinds and decodes their numeric codes: 1 is SEER, 2 is SLAM and 3 is EMULATE;
 * any other code throws IllegalArgumentException.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 * 机器人类型
 */
public enum RobotType {
    SLAM,
    SEER,
    EMULATE;

    public static RobotType of(long type) {
        switch ((int) type){
            case 1:
                return SEER;
            case 2:
                return SLAM;
            case 3:
                return EMULATE;
            default:
                throw new IllegalArgumentException("unsupported robotType of " + type);
        }
    }
}
