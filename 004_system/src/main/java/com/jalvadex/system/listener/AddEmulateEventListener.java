/*
 * Receives add-emulate events and parks each event's SysEmulate in one static slot. Polling code
 * then takes it once through getAddEmulate, which clears the slot, or drops it through
 * setAddEmulate. Only the latest value is held, so a second event arriving before a read
 * overwrites the first.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysEmulate;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.AddEmulateEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 自定义事件监听器
 *
 */
@Component
public class AddEmulateEventListener implements SmartApplicationListener
{
    /**
     * Static, so every instance shares one slot; volatile makes a write from the event thread
     * visible to readers on other threads.
     */
    private static volatile SysEmulate sysEmulate;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == AddEmulateEvent.class;
    }

    @Override
    public boolean supportsSourceType(Class<?> sourceType)
    {
        return true;
    }

    @Override
    public int getOrder()
    {
        return 0;
    }

    @Async // 支持异步处理事件
    @Override
    public void onApplicationEvent(ApplicationEvent event)
    {
        AddEmulateEvent addEmulateEvent = (AddEmulateEvent) event;
        sysEmulate = addEmulateEvent.getSysEmulate();
        System.out.println("收到新增机器人事件" + sysEmulate);
    }

    // 取出后清空
    public static SysEmulate getAddEmulate()
    {
        // Copies the value to a local before nulling the field, so the caller gets the value seen
        // just before the clear.
        SysEmulate tempEmulate = sysEmulate;
        sysEmulate = null;
        return tempEmulate;
    }

    /**
     * Discards the stored emulate without reading it; it is declared to return SysRobot but always
     * returns null.
     */
    public SysRobot setAddEmulate()
    {
        sysEmulate = null;
        return null;
    }
}
