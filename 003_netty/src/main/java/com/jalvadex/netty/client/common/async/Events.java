package com.jalvadex.netty.client.common.async;

import java.util.concurrent.ConcurrentHashMap;

public class Events {

  private final static ConcurrentHashMap<Event, Event> events = new ConcurrentHashMap<>();

  /**
   * 新增事件
   *
   * @param e event object to be add
   */
  public static void add(Event e) {
    events.put(e, e);
  }

  /**
   * 移除事件
   *
   * @param type 事件类型
   * @param mark 事件标记
   */
  public static Event remove(EventType type, String mark) {

    // Matches by Event equality on a freshly built key; returns null when none is registered.
    return events.remove(new Event(type, mark));
  }
}
