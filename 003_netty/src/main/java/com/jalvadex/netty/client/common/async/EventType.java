/*
 * Names two event kinds, one for waiting and one for end.
 */
package com.jalvadex.netty.client.common.async;

/**
 * @desc 事件类型枚举类
 **/

public enum EventType {
    PROJ_WAITING,
    PROJ_END
}
