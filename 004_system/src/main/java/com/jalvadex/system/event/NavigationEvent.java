/*
 * Spring application event that pairs a station name with a SysRobot, so a listener receives both
 * in a single call. Neither value is checked here.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public class NavigationEvent extends ApplicationEvent {

    private String station;
    private SysRobot sysRobot;

    public NavigationEvent(Object source,String station, SysRobot sysRobot) {
        super(source);
        this.station = station;
        this.sysRobot=sysRobot;
    }

    public String getStation() {
        return station;
    }

    public SysRobot getSysRobot() {
        return sysRobot;
    }
}
