/*
 * Carries one robot's dispatch settings as a mutable bean: a constraint, an idle time, a
 * nearest-route choice and a battery threshold, all held as text. A robot number ties these
 * settings to a robot. Setters store values unchanged, and toString lists all five fields through
 * their getters.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysRobotDispatch extends BaseEntity{
    private static final long serialVersionUID = 1L;

    /**
     * 机器人约束条件
     */
    @Excel(name = "机器人约束条件")
    private String robotConstraint;
    /**
     * 空闲时间
     */
    @Excel(name = "空闲时间")
    private String idleTime;
    /**
     * 就近原则
     */
    @Excel(name = "就近原则")
    private String routePlan;
    /**
     * 电量阈值
     */
    @Excel(name = "电量阈值")
    private String robotBattery;

    private Long robotNo;

    public void setRobotConstraint(String robotConstraint)
    {
        this.robotConstraint = robotConstraint;
    }

    public String getRobotConstraint()
    {
        return robotConstraint;
    }
    public void setIdleTime(String idleTime)
    {
        this.idleTime = idleTime;
    }

    public String getIdleTime()
    {
        return idleTime;
    }
    public void setRoutePlan(String routePlan)
    {
        this.routePlan = routePlan;
    }

    public String getRoutePlan()
    {
        return routePlan;
    }
    /**
     * The threshold stays a String, so a caller comparing it to a live battery level must parse it
     * first; blank or non-numeric values are not rejected here.
     */
    public void setRobotBattery(String robotBattery)
    {
        this.robotBattery = robotBattery;
    }

    public String getRobotBattery()
    {
        return robotBattery;
    }
    public void setRobotNo(Long robotNo)
    {
        this.robotNo = robotNo;
    }

    public Long getRobotNo()
    {
        return robotNo;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("robotConstraint", getRobotConstraint())
                .append("idleTime", getIdleTime())
                .append("routePlan", getRoutePlan())
                .append("robotBattery", getRobotBattery())
                .append("robotNo", getRobotNo())
                .toString();
    }
}
