/*
 * Keeps the task from the most recent task-resume event in an instance field and exposes it
 * through getResumeTask. The getter does not clear the field, so every read returns the same task
 * until another event arrives. A polling caller must itself tell old values from new ones.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.event.TaskResumeEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class TaskResumeEventListener implements SmartApplicationListener
{
    private SysTask sysTask;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        return eventType == TaskResumeEvent.class;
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

    /**
     * The annotation lets Spring run this off the publishing thread when async support is enabled,
     * so the field may not be set yet right after publishing.
     */
    @Async // 支持异步处理事件
    @Override
    public void onApplicationEvent(ApplicationEvent event)
    {
        TaskResumeEvent taskResumeEvent = (TaskResumeEvent) event;
        sysTask = taskResumeEvent.getSysTask();
        System.out.println("收到继续任务事件" + sysTask);
    }

    public SysTask getResumeTask()
    {
        return sysTask;
    }

}
