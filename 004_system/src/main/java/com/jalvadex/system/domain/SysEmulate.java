/*
 * Mutable bean for one simulated robot: a Long id, name, location, type, speed and IP address.
 * Each field is stored and returned as given, with no parsing of the IP and no bounds on speed,
 * and toString lists all six.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 仿真机器人管理对象
 * 
 */
public class SysEmulate extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private Long emulateId;

    /** 仿真机器人名称 */
    @Excel(name = "仿真机器人名称")
    private String emulateName;

    /** 仿真机器人位置 */
    @Excel(name = "仿真机器人位置")
    private String emulateLocation;

    /** 仿真机器人类型 */
    @Excel(name = "仿真机器人类型")
    private Long emulateType;

    /** 仿真速度 */
    @Excel(name = "仿真速度")
    private Long emulateSpeed;

    /**
     * The IP is kept as a plain String; no format check happens on set.
     */
    @Excel(name = "仿真机器人IP")
    private String emulateIp;

    /**
     * These IP accessors come first in the class but are ordinary pass-throughs like the others.
     */
    public String getEmulateIp() {
        return emulateIp;
    }

    public void setEmulateIp(String emulateIp) {
        this.emulateIp = emulateIp;
    }

    public void setEmulateId(Long emulateId)
    {
        this.emulateId = emulateId;
    }

    public Long getEmulateId()
    {
        return emulateId;
    }
    public void setEmulateName(String emulateName)
    {
        this.emulateName = emulateName;
    }

    public String getEmulateName()
    {
        return emulateName;
    }
    public void setEmulateLocation(String emulateLocation)
    {
        this.emulateLocation = emulateLocation;
    }

    public String getEmulateLocation()
    {
        return emulateLocation;
    }
    public void setEmulateType(Long emulateType)
    {
        this.emulateType = emulateType;
    }

    public Long getEmulateType()
    {
        return emulateType;
    }
    /**
     * Speed is a whole-number Long, so a value such as 1.5 cannot be stored.
     */
    public void setEmulateSpeed(Long emulateSpeed)
    {
        this.emulateSpeed = emulateSpeed;
    }

    public Long getEmulateSpeed()
    {
        return emulateSpeed;
    }

    @Override
    public String toString() {
        // Null fields print as <null>; emulateIp is appended last, matching declaration order.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("emulateId", getEmulateId())
            .append("emulateName", getEmulateName())
            .append("emulateLocation", getEmulateLocation())
            .append("emulateType", getEmulateType())
            .append("emulateSpeed", getEmulateSpeed())
            .append("emulateIp", getEmulateIp())
            .toString();
    }
}
