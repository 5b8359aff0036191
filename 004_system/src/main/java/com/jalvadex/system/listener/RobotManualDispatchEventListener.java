/*
 * Takes each manual-dispatch event and stores its task and robot in instance fields, which
 * getManualDispatch and getManualDispatchRobot read back. Neither getter clears anything, so
 * repeated reads return the same pair until a later event replaces both. Before the first event
 * both are null.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.event.RobotManualDispatchEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class RobotManualDispatchEventListener implements SmartApplicationListener
{
    /**
     * Instance fields: a different instance of this class does not see the stored pair.
     */
    private SysTask sysTask;
    private SysRobot sysRobot;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == RobotManualDispatchEvent.class;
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
        // The task is logged, while the robot is stored but not printed.
        RobotManualDispatchEvent robotManualDispatchEvent = (RobotManualDispatchEvent) event;
        sysTask = robotManualDispatchEvent.getSysTask();
        sysRobot = robotManualDispatchEvent.getSysRobot();
        System.out.println("收到手动分配任务事件" + sysTask);
    }

    public SysTask getManualDispatch()
    {
        return sysTask;
    }

    public SysRobot getManualDispatchRobot()
    {
        return sysRobot;
    }
}
