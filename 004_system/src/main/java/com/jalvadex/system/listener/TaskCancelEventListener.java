/*
 * Accepts task-cancel events and only prints the task they carry. The task lives in a local
 * variable, so nothing is stored and no getter exposes it.
 */
package com.jalvadex.system.listener;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.event.TaskCancelEvent;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * 自定义事件监听器
 *
 */
public class TaskCancelEventListener implements SmartApplicationListener
{

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType)
    {
        // Exact class comparison, so a subclass of TaskCancelEvent is not matched.
        return eventType == TaskCancelEvent.class;
    }

    @Override
    public boolean supportsSourceType(Class<?> sourceType)
    {
        // Any event source is accepted; filtering is by event type alone.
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
        TaskCancelEvent taskCancelEvent = (TaskCancelEvent) event;
        SysTask sysTask = taskCancelEvent.getSysTask();
        System.out.println("收到取消任务事件" + sysTask);
    }
}
