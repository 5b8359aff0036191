/*
 * Keeps the task from the latest task-suspend event in an instance field, logs it, and returns it
 * from getSuspendTask without clearing it. Before any event the getter returns null, and each new
 * event replaces the previous task.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.event.TaskSuspendEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
@Configuration
public class TaskSuspendEventListener implements SmartApplicationListener
{
    private SysTask sysTask;

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        // Matches the event class exactly; together with order 0 and any source accepted, this is
        // the only filter.
        return eventType == TaskSuspendEvent.class;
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
        TaskSuspendEvent taskSuspendEvent = (TaskSuspendEvent) event;
        sysTask = taskSuspendEvent.getSysTask();
        System.out.println("收到中断任务事件" + sysTask);
    }

    /**
     * Returns whatever the last event stored, including null if that event carried no task.
     */
    public SysTask getSuspendTask()
    {
        return sysTask;
    }
}
