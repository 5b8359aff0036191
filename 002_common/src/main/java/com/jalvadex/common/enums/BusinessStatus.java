package com.jalvadex.common.enums;

/**
 * 操作状态
 */

public enum BusinessStatus {
    /**
     * 成功
     */
    SUCCESS,

    /**
     * 失败
     */
    FAIL
}
