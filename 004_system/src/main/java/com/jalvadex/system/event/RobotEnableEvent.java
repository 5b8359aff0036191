/*
 * Spring application event carrying an enable value together with the SysRobot it concerns.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public class RobotEnableEvent extends ApplicationEvent {

    /**
     * A boxed Integer, so it may be null; this class gives it no range or meaning of its own.
     */
    private Integer robotEnable;
    private SysRobot sysRobot;

    public RobotEnableEvent(Object source,Integer robotEnable, SysRobot sysRobot) {
        super(source);
        this.robotEnable = robotEnable;
        this.sysRobot=sysRobot;
    }

    public Integer getRobotEnable() {
        return robotEnable;
    }


    public SysRobot getSysRobot() {
        return sysRobot;
    }
}
