/*
 * Holds the enable flag and the robot from the latest robot-enable event in static fields shared
 * by every instance. getRobotEnable and getEnableRobot read them without clearing. setEnableRobot
 * clears only the robot, and putEnableRobot overwrites the flag outside the event path, so the
 * flag can change without a new event.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.RobotEnableEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class RobotEnableEventListener implements SmartApplicationListener
{
    /**
     * Integer rather than int, so it stays null until the first event or putEnableRobot call.
     */
    private static Integer robotEnable;
    private static SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == RobotEnableEvent.class;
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
        RobotEnableEvent robotEnableEvent = (RobotEnableEvent) event;
        robotEnable = robotEnableEvent.getRobotEnable();
        sysRobot = robotEnableEvent.getSysRobot();
        System.out.println("收到机器人修改启禁用事件" + robotEnable + sysRobot);
    }

    public Integer getRobotEnable()
    {
        return robotEnable;
    }

    public SysRobot getEnableRobot()
    {
        return sysRobot;
    }

    /**
     * Resets the robot only, leaving robotEnable as it was; it always returns null.
     */
    public SysRobot setEnableRobot()
    {
        sysRobot = null;
        return null;
    }

    public void putEnableRobot(Integer enable)
    {
        robotEnable=enable;
    }

}
