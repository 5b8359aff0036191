/*
 * Six navigation states with codes 0 to 5; RTDERecipeTopic.fillNav maps them by name to other
 * codes.
 */
package com.jalvadex.netty.server.slam.entity;

public enum NavStatus {
    NONE(0),
    FINISHED(1),
    FAILED(2),
    RUNNING(3),
    PAUSED(4),
    CANCELED(5);
    private final Integer code;

    NavStatus(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
