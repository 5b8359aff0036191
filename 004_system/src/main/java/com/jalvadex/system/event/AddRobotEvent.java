/*
 * Spring application event that carries one SysRobot; listeners choose it by class, so the type
 * itself tells them what happened.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public class AddRobotEvent extends ApplicationEvent {

    private SysRobot sysRobot;

    public AddRobotEvent(Object source, SysRobot sysRobot) {
        super(source);
        this.sysRobot = sysRobot;
    }

    public SysRobot getSysRobot() {
        return sysRobot;
    }
}
