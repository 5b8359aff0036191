/*
 * Mutable bean for one lift record: id, IP, port, a type string, door and simulation flags, a
 * floor-table string and an enable code. Values are stored as given, and toString prints all eight
 * fields with liftEnable last.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.springframework.stereotype.Repository;

/**
 * 电梯管理对象
 * 
 */
@Repository
public class SysLift extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    /** id */
    private Long liftId;

    /** 电梯IP */
    @Excel(name = "电梯IP")
    private String liftIp;

    /** 电梯端口号 */
    @Excel(name = "电梯端口号")
    private Long liftPort;

    /** 电梯类型：1. TCP/IP 2. ModbusTCP */
    @Excel(name = "电梯类型：1. TCP/IP 2. ModbusTCP")
    private String liftType;

    /** 电梯是否需要调度开门，默认为0，不需要调度开门 */
    @Excel(name = "电梯是否需要调度开门，默认为0，不需要调度开门")
    private Integer door;

    /** 是否是仿真电梯 */
    @Excel(name = "是否是仿真电梯")
    private Integer simulation;

    /** 电梯楼层表 */
    @Excel(name = "电梯楼层表")
    private String mapFloorTable;

    /** 电梯启用状态 */
    @Excel(name = "电梯启用状态")
    private Long liftEnable;

    /**
     * liftEnable is a Long, while SysEquipment and SysCharge use Integer for their enable flags,
     * so code sharing one check across them must unbox each type.
     */
    public void setLiftEnable(Long liftEnable)
    {
        this.liftEnable = liftEnable;
    }

    public Long getLiftEnable()
    {
        return liftEnable;
    }
    public void setLiftId(Long liftId)
    {
        this.liftId = liftId;
    }

    public Long getLiftId()
    {
        return liftId;
    }
    public void setLiftIp(String liftIp)
    {
        this.liftIp = liftIp;
    }

    public String getLiftIp()
    {
        return liftIp;
    }
    public void setLiftPort(Long liftPort)
    {
        this.liftPort = liftPort;
    }

    public Long getLiftPort()
    {
        return liftPort;
    }
    /**
     * The type is a String although its label lists the codes 1 and 2, so a test must use
     * "1".equals(type) rather than a numeric comparison.
     */
    public void setLiftType(String liftType)
    {
        this.liftType = liftType;
    }

    public String getLiftType()
    {
        return liftType;
    }
    /**
     * The label speaks of a default of 0, but this class sets none: an unset door is null, not 0.
     */
    public void setDoor(Integer door)
    {
        this.door = door;
    }

    public Integer getDoor()
    {
        return door;
    }
    public void setSimulation(Integer simulation)
    {
        this.simulation = simulation;
    }

    public Integer getSimulation()
    {
        return simulation;
    }
    /**
     * The floor table is one String; any structure inside it is not parsed here.
     */
    public void setMapFloorTable(String mapFloorTable)
    {
        this.mapFloorTable = mapFloorTable;
    }

    public String getMapFloorTable()
    {
        return mapFloorTable;
    }

    @Override
    public String toString() {
        // Null flags print as <null>, which tells an unset door apart from 0.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("liftId", getLiftId())
            .append("liftIp", getLiftIp())
            .append("liftPort", getLiftPort())
            .append("liftType", getLiftType())
            .append("door", getDoor())
            .append("simulation", getSimulation())
            .append("mapFloorTable", getMapFloorTable())
            .append("liftEnable", getLiftEnable())
            .toString();
    }
}
