/*
 * Spring application event pairing a SysTask with a SysRobot, so one listener call receives both.
 * Neither value is checked for null here.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;

import org.springframework.context.ApplicationEvent;

public class RobotManualDispatchEvent extends ApplicationEvent {

    private SysTask sysTask;
    private SysRobot sysRobot;

    public RobotManualDispatchEvent(Object source, SysTask sysTask, SysRobot sysRobot) {
        super(source);
        this.sysTask = sysTask;
        this.sysRobot = sysRobot;
    }

    public SysTask getSysTask() {
        return sysTask;
    }

    public SysRobot getSysRobot() {
        return sysRobot;
    }
}
