/*
 * Navigation kinds with integer codes 0 to 3: undefined, free move to a pose, free move to a
 * station, and path-following to a station.
 */
package com.jalvadex.netty.server.slam.entity;

public enum NavType {
    /**
     * type 为0的时候为未定义NONE
     */
    NONE(0),

    /**
     * type 为1的时候，为点到点FREE_TO_POSE
     */
    FREE_TO_POSE(1),

    /**
     * type 为2的时候，为点到站FREE_TO_STATION
     */
    FREE_TO_STATION(2),
    /**
     * type 为3的时候，为点到站PATH_TO_STATION
     */
    PATH_TO_STATION(3),


    ;
    private final Integer code;

    NavType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
