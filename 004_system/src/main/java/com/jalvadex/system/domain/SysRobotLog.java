/*
 * Records one telemetry snapshot of a robot: when it was taken, which robot, its x/y position and
 * angle, current station, battery, voltage and current readings, and its task and work state.
 * Every value except the timestamp is stored as text exactly as set, so no units, ranges or
 * numeric parsing apply here. Getters and setters only move values in and out, and toString prints
 * all thirteen fields in declaration order.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysRobotLog extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    /** 日志编号 */
    @Excel(name = "日志编号")
    private String logId;

    /** 时间 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date datetime;

    /** 机器人名称 */
    @Excel(name = "机器人名称")
    private String robotName;

    /** 位置x坐标 */
    @Excel(name = "位置x坐标")
    private String locX;

    /** 位置y坐标 */
    @Excel(name = "位置y坐标")
    private String locY;

    /** 角度 */
    @Excel(name = "角度")
    private String angle;

    /** 当前站点 */
    @Excel(name = "当前站点")
    private String station;

    /** 电池电量 */
    @Excel(name = "电池电量")
    private String battery;

    /** 电压 */
    @Excel(name = "电压")
    private String voltage;

    /** 电流 */
    @Excel(name = "电流")
    private String current;

    /** 任务状态 */
    @Excel(name = "任务状态")
    private String taskStatus;

    /** 任务编号 */
    @Excel(name = "任务编号")
    private String taskId;

    /** 工作状态 */
    @Excel(name = "工作状态")
    private String workStatus;

    /**
     * The log identifier is a String here, while SysTestMessage keys its records with a Long.
     */
    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Keeps the caller's Date instance rather than a copy. JSON output keeps only the yyyy-MM-dd
     * part, so two snapshots from the same day serialize to the same datetime text and cannot be
     * ordered by it.
     */
    public void setDatetime(Date datetime)
    {
        this.datetime = datetime;
    }

    public Date getDatetime()
    {
        return datetime;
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
     * Coordinates are text, so any arithmetic, such as the distance between two snapshots, needs
     * parsing first; "10.5" and "10.50" are different strings though equal numbers.
     */
    public void setLocX(String locX)
    {
        this.locX = locX;
    }

    public String getLocX()
    {
        return locX;
    }
    public void setLocY(String locY)
    {
        this.locY = locY;
    }

    public String getLocY()
    {
        return locY;
    }
    public void setAngle(String angle)
    {
        this.angle = angle;
    }

    public String getAngle()
    {
        return angle;
    }
    public void setStation(String station)
    {
        this.station = station;
    }

    public String getStation()
    {
        return station;
    }
    public void setBattery(String battery)
    {
        this.battery = battery;
    }

    public String getBattery()
    {
        return battery;
    }
    public void setVoltage(String voltage)
    {
        this.voltage = voltage;
    }

    public String getVoltage()
    {
        return voltage;
    }
    public void setCurrent(String current)
    {
        this.current = current;
    }

    public String getCurrent()
    {
        return current;
    }
    /**
     * Task status here is a String, while SysTask stores its status as a Long, so matching the two
     * needs a conversion.
     */
    public void setTaskStatus(String taskStatus)
    {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatus()
    {
        return taskStatus;
    }
    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public String getTaskId()
    {
        return taskId;
    }
    public void setWorkStatus(String workStatus)
    {
        this.workStatus = workStatus;
    }

    public String getWorkStatus()
    {
        return workStatus;
    }

    /**
     * One name=value line per field with <null> for unset ones; BaseEntity fields are left out.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("logId", getLogId())
            .append("datetime", getDatetime())
            .append("robotName", getRobotName())
            .append("locX", getLocX())
            .append("locY", getLocY())
            .append("angle", getAngle())
            .append("station", getStation())
            .append("battery", getBattery())
            .append("voltage", getVoltage())
            .append("current", getCurrent())
            .append("taskStatus", getTaskStatus())
            .append("taskId", getTaskId())
            .append("workStatus", getWorkStatus())
            .toString();
    }
}
