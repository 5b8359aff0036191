package com.jalvadex.netty.client.common.async;

import lombok.Data;

/**
 * 事件: 类型与标记相同即视为同一事件, Events 以此作为键
 */
@Data
public class Event {
    private final EventType type;
    private final String mark;
}
