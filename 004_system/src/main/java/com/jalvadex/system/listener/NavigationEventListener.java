/*
 * Records the target station and robot from each navigation event in instance fields, which the
 * two getters return. Nothing resets them, so they keep the last event's values, and both are null
 * before any event.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.NavigationEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
public class NavigationEventListener implements SmartApplicationListener
{

    /**
     * Per-instance state: another instance of this class does not see what this one received.
     */
    private String station;
    private SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == NavigationEvent.class;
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
        // The cast relies on supportsEventType accepting only NavigationEvent; the log prints the
        // station alone.
        NavigationEvent navigationEvent = (NavigationEvent) event;
        station = navigationEvent.getStation();
        sysRobot = navigationEvent.getSysRobot();
        System.out.println("收到导航到点事件" + station);
    }

    public String getNavigationStation()
    {
        return this.station;
    }

    public SysRobot getNavigationRobot()
    {
        return sysRobot;
    }
}
