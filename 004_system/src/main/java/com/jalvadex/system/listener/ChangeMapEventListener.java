/*
 * Copies the map name, map type and robot from each change-map event into instance fields. The
 * three getters return them unchanged until the next event replaces all three. Nothing clears the
 * fields, so the last event's values persist, and all three are null before the first event.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.ChangeMapEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
public class ChangeMapEventListener implements SmartApplicationListener
{
    /**
     * Instance fields, so only code holding the same instance that received the event sees these
     * values.
     */
    private String mapName;
    private Long mapType;
    private SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == ChangeMapEvent.class;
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
        // The cast holds because supportsEventType admits only the exact ChangeMapEvent class; the
        // log prints the map name and type but not the robot.
        ChangeMapEvent changeMapEvent = (ChangeMapEvent) event;
        mapName = changeMapEvent.getMapName();
        mapType = changeMapEvent.getMapType();
        sysRobot = changeMapEvent.getSysRobot();
        System.out.println("收到切换地图事件" + mapName + mapType);
    }

    public String getChangeMapMapName()
    {
        return this.mapName;
    }

    public Long getChangeMapMapType()
    {
        return this.mapType;
    }

    public SysRobot getChangeMapRobot()
    {
        return sysRobot;
    }
}
