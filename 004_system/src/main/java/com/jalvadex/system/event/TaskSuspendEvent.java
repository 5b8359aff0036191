/*
 * Spring application event carrying one SysTask to listeners of this class; the getter returns the
 * task as it was passed in.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysTask;

import org.springframework.context.ApplicationEvent;

public class TaskSuspendEvent extends ApplicationEvent {

    private SysTask sysTask;

    public TaskSuspendEvent(Object source, SysTask sysTask) {
        super(source);
        this.sysTask = sysTask;
    }

    public SysTask getSysTask() {
        return sysTask;
    }
}
