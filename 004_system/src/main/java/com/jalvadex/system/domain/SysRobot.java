/*
 * Holds one robot's configuration and live state as a plain mutable bean. It covers identity and
 * address, type, the online, idle, enabled and mode codes, and charging and battery thresholds. It
 * also holds the scheduling priority and constraint, production line, docking station and the day
 * the robot became idle. Every field goes in and out through its own setter and getter, with no
 * validation, defaults or cross-field checks, so callers must keep related values consistent, such
 * as the busy and idle battery bounds. toString reads each field back through its getter.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysRobot extends BaseEntity
{
    /**
     * Fixed so that adding or removing fields does not change the class's serial identity; without
     * it Java computes one from the class shape, and old serialized data would fail to load after
     * any field change.
     */
    private static final long serialVersionUID = 1L;


    private Long robotNo;

    /**
     * 机器人IP地址
     */
    @Excel(name = "机器人IP地址")
    private String robotIp;

    /**
     * 机器人名称
     */
    @Excel(name = "机器人名称")
    private String robotName;

    /**
     * 机器人类型
     */
    @Excel(name = "机器人类型")
    private Long robotType;

    /**
     * 机器人在线状态
     */
    @Excel(name = "机器人在线状态")
    private Integer robotStatus;

    /**
     * 机器人空闲状态
     */
    @Excel(name = "机器人空闲状态")
    private Integer robotIdle;

    /**
     * 机器人启用状态
     */
    @Excel(name = "机器人启用状态")
    private Integer robotEnable;

    /**
     * 机器人工作模式
     */
    @Excel(name = "机器人工作模式")
    private Integer robotMode;


    /**
     * 机器人电量下限
     */
    @Excel(name = "机器人电量下限")
    private String robotBatteryLower;


    /**
     * 机器人充电工程或者充电点位置
     */
    @Excel(name = "机器人充电工程或者充电点位置")
    private String robotCharge;


    /**
     * 机器人调度优先级
     */
    @Excel(name = "机器人调度优先级")
    private String robotPriority;

    /**
     * 机器人调度约束条件
     */
    @Excel(name = "机器人调度约束条件")
    private String robotConstraint;


    /**
     * 机器人使用产线
     */
    @Excel(name = "机器人使用产线")
    private String robotLine;

    /**
     * 机器人停靠站点
     */
    @Excel(name = "机器人停靠站点")
    private String dockingStation;

    /**
     * 机器人忙碌状态电量下限
     */
    @Excel(name = "机器人忙碌状态电量下限")
    private String batteryBusyLower;

    /**
     * Like robotBatteryLower, the four busy and idle battery bounds are kept as text, and nothing
     * here checks that a lower bound stays below its upper one. Compare them numerically, because
     * as strings "100" sorts before "20".
     */
    @Excel(name = "机器人空闲状态电量下限")
    private String batteryFreeLower;

    @Excel(name = "机器人忙碌状态电量上限")
    private String batteryBusyUpper;

    @Excel(name = "机器人空闲状态电量上限")
    private String batteryFreeUpper;

    /**
     * 机器人开始空闲时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "机器人开始空闲时间 ", width = 30, dateFormat = "yyyy-MM-dd")
    private Date startIdleTime;

    /**
     * Accepts null, and nothing here checks that two robots get different numbers.
     */
    public void setRobotNo(Long robotNo)
    {
        this.robotNo = robotNo;
    }

    public Long getRobotNo()
    {
        return robotNo;
    }
    public void setRobotIp(String robotIp)
    {
        this.robotIp = robotIp;
    }

    public String getRobotIp()
    {
        return robotIp;
    }
    public void setRobotName(String robotName)
    {
        this.robotName = robotName;
    }

    public String getRobotName()
    {
        return robotName;
    }
    /**
     * robotType is a Long while the status codes below are Integer, and Java does not widen boxed
     * types, so passing an Integer here does not compile.
     */
    public void setRobotType(Long robotType)
    {
        this.robotType = robotType;
    }

    public Long getRobotType()
    {
        return robotType;
    }
    /**
     * The status, idle, enable and mode codes are boxed, so each may be null; unboxing a null one
     * into an int throws NullPointerException.
     */
    public void setRobotStatus(Integer robotStatus)
    {
        this.robotStatus = robotStatus;
    }

    public Integer getRobotStatus()
    {
        return robotStatus;
    }
    public void setRobotIdle(Integer robotIdle)
    {
        this.robotIdle = robotIdle;
    }

    public Integer getRobotIdle()
    {
        return robotIdle;
    }
    public void setRobotEnable(Integer robotEnable)
    {
        this.robotEnable = robotEnable;
    }

    public Integer getRobotEnable()
    {
        return robotEnable;
    }
    public void setRobotMode(Integer robotMode)
    {
        this.robotMode = robotMode;
    }

    public Integer getRobotMode()
    {
        return robotMode;
    }

    public void setRobotCharge(String robotCharge)
    {
        this.robotCharge = robotCharge;
    }
    public String getRobotBatteryLower()
    {
        return robotBatteryLower;
    }
    public void setRobotBatteryLower(String robotBatteryLower)
    {
        this.robotBatteryLower = robotBatteryLower;
    }

    public String getRobotCharge()
    {
        return robotCharge;
    }

    public void setRobotPriority(String robotPriority)
    {
        this.robotPriority = robotPriority;
    }

    public String getRobotPriority()
    {
        return robotPriority;
    }
    public void setRobotConstraint(String robotConstraint)
    {
        this.robotConstraint = robotConstraint;
    }

    public String getRobotConstraint()
    {
        return robotConstraint;
    }
    public void setRobotLine(String robotLine)
    {
        this.robotLine = robotLine;
    }

    public String getRobotLine()
    {
        return robotLine;
    }

    public Date getStartIdleTime() {
        return startIdleTime;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that object show up here. In
     * JSON only the yyyy-MM-dd part is written, in Jackson's default UTC zone because no timezone
     * is set, so a local time shortly after midnight can appear as the previous day.
     */
    public void setStartIdleTime(Date startIdleTime) {
        this.startIdleTime = startIdleTime;
    }

    public void setDockingStation(String dockingStation) {
        this.dockingStation = dockingStation;
    }

    public String getDockingStation() {
        return dockingStation;
    }
    public void setBatteryBusyLower(String batteryBusyLower) {
        this.batteryBusyLower = batteryBusyLower;
    }

    public String getBatteryBusyLower() {
        return batteryBusyLower;
    }
    public void setBatteryFreeLower(String batteryFreeLower) {
        this.batteryFreeLower = batteryFreeLower;
    }

    public String getBatteryFreeLower() {
        return batteryFreeLower;
    }
    public void setBatteryBusyUpper(String batteryBusyUpper) {
        this.batteryBusyUpper = batteryBusyUpper;
    }

    public String getBatteryBusyUpper() {
        return batteryBusyUpper;
    }
    public void setBatteryFreeUpper(String batteryFreeUpper) {
        this.batteryFreeUpper = batteryFreeUpper;
    }

    public String getBatteryFreeUpper() {
        return batteryFreeUpper;
    }


    /**
     * Prints the class name and identity hash, then one name=value line per field in append order,
     * with <null> for unset values; nothing inherited from BaseEntity is included.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("robotNo", getRobotNo())
                .append("robotIp", getRobotIp())
                .append("robotName", getRobotName())
                .append("robotType", getRobotType())
                .append("robotStatus", getRobotStatus())
                .append("robotIdle", getRobotIdle())
                .append("robotEnable", getRobotEnable())
                .append("robotMode", getRobotMode())
                .append("robotBatteryLower", getRobotBatteryLower())
                .append("robotCharge", getRobotCharge())
                .append("robotPriority", getRobotPriority())
                .append("robotConstraint", getRobotConstraint())
                .append("robotLine", getRobotLine())
                .append("startIdleTime", getStartIdleTime())
                .append("dockingStation", getDockingStation())
                .append("batteryBusyLower", getBatteryBusyLower())
                .append("batteryFreeLower", getBatteryFreeLower())
                .append("batteryBusyUpper", getBatteryBusyUpper())
                .append("batteryFreeUpper", getBatteryFreeUpper())
                .toString();
    }
}
