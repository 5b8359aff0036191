/*
 * Spring application event carrying one SysRobot, shaped like the add event; only its class tells
 * listeners which action is meant.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public class DeleteRobotEvent extends ApplicationEvent {
    private SysRobot sysRobot;

    public DeleteRobotEvent(Object source, SysRobot sysRobot) {
        super(source);
        this.sysRobot = sysRobot;
    }

    public SysRobot getSysRobot() {
        return sysRobot;
    }
}
