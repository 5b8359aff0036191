/*
 * Receives delete-robot events and stores the event's SysRobot in a static field. getDeleteRobot
 * hands it out once and clears it, so a second call returns null until another event arrives. Only
 * the most recent robot is kept.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.DeleteRobotEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class DeleteRobotEventListener implements SmartApplicationListener
{
    private static SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == DeleteRobotEvent.class;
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
        DeleteRobotEvent deleteRobotEvent = (DeleteRobotEvent) event;
        sysRobot = deleteRobotEvent.getSysRobot();
        System.out.println("收到删除机器人事件" + sysRobot);
    }

    // 取出后清空
    public SysRobot getDeleteRobot()
    {
        // Reads into a local before nulling, so the returned robot is the one captured before the
        // clear.
        SysRobot tempRobot = sysRobot;
        sysRobot=null;
        return tempRobot;
    }
}
