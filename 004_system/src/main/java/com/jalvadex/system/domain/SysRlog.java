/*
 * Mutable bean for one robot log row: a timestamp, robot name, x and y position, angle, station,
 * battery, voltage, current, task status, task id and work status. Every measurement is held as a
 * String, so numeric work on position or battery requires parsing, and a non-numeric value makes
 * Double.parseDouble throw NumberFormatException. The JSON pattern on the timestamp is date-only,
 * while toString prints it in full.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 运行日志对象
 * 
 */
public class SysRlog extends BaseEntity
{
    private static final long serialVersionUID = 1L;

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
     * With the yyyy-MM-dd pattern on this field, two rows logged on the same day serialize to the
     * same JSON date even if their times differ, so ordering by that JSON value cannot separate
     * them.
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
     * Coordinates arrive as text; "1.5" parses to 1.5, but a null or non-numeric value fails to
     * parse, so check before converting.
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
    /**
     * Battery is text too, so levels compare wrongly as strings ("10" sorts before "9"); parse
     * before comparing.
     */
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
    /**
     * Voltage and current are stored separately; no power value is derived here.
     */
    public void setCurrent(String current)
    {
        this.current = current;
    }

    public String getCurrent()
    {
        return current;
    }
    public void setTaskStatus(String taskStatus)
    {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatus()
    {
        return taskStatus;
    }
    /**
     * The task id is a String here, while other records in this package use Long keys, so joining
     * on it needs a conversion.
     */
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

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order, one per line.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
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
