package com.jalvadex.netty.client.common.enumpool;

/**
 * TCP指令类型
 *
 */
public enum RequestType {
    /**
     * 同步
     */
    SYNC,
    /**
     * 异步
     */
    ASYNC;
}
