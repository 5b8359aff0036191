/*
 * Spring application event carrying a map name, a map type value and the SysRobot they apply to.
 * Listeners read all three through the getters, which return them exactly as the constructor
 * received them.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public class ChangeMapEvent extends ApplicationEvent {
    private String mapName;
    /**
     * Stored as a boxed Long, so it may be null; this class sets no range on it.
     */
    private Long mapType;
    private SysRobot sysRobot;

    public ChangeMapEvent(Object source,String mapName,Long mapType, SysRobot sysRobot) {
        super(source);
        this.mapName=mapName;
        this.mapType=mapType;
        this.sysRobot = sysRobot;
    }

    public String getMapName(){
        return this.mapName;
    }

    public Long getMapType(){
        return this.mapType;
    }

    public SysRobot getSysRobot(){
        return this.sysRobot;
    }
}
