/*
 * Receives add-robot events and keeps the event's SysRobot in a static field. getAddRobot returns
 * that field without clearing it, and setAddRobot empties it. A caller that polls must call
 * setAddRobot after handling a robot, or the next read returns the same robot again.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.AddRobotEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class AddRobotEventListener implements SmartApplicationListener
{
    /**
     * Static, so the stored robot is shared by all instances of this listener.
     */
    private static SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == AddRobotEvent.class;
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
        AddRobotEvent addRobotEvent = (AddRobotEvent) event;
        sysRobot = addRobotEvent.getSysRobot();
        System.out.println("收到新增机器人事件" + sysRobot);
    }

    public SysRobot getAddRobot()
    {
        return sysRobot;
    }

    /**
     * Clears the stored robot; the return value is always null.
     */
    public SysRobot setAddRobot()
    {
        sysRobot = null;
        return null;
    }
}
