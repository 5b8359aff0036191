/*
 * Spring application event carrying one SysTask to listeners of this class; the getter returns the
 * task unchanged.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysTask;

import org.springframework.context.ApplicationEvent;

public class TaskResumeEvent extends ApplicationEvent {

    private SysTask sysTask;

    public TaskResumeEvent(Object source, SysTask sysTask) {
        super(source);
        this.sysTask = sysTask;
    }

    public SysTask getSysTask() {
        return sysTask;
    }
}
