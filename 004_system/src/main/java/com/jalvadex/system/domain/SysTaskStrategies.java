/*
 * Describes a task strategy: a task type code, creation and deadline days, a distance, a
 * designated robot name, a constraint and an interval for timed tasks. Apart from the type code
 * and the two dates, all values are text. Nothing is validated, and toString prints all seven
 * fields through their getters.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysTaskStrategies extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    /** 任务类型 */
    private Long taskType;

    /** 任务创建时间 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "任务创建时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date taskCreatetime;

    /** 任务截止时间 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "任务截止时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date taskDeadline;

    /**
     * 任务距离
     */
    @Excel(name = "任务距离")
    private String taskDistance ;

    /**
     * 任务指定机器人
     */
    @Excel(name = "任务指定机器人")
    private String taskRobotName;
    /**
     * 任务约束条件
     */
    @Excel(name = "任务约束条件")
    private String taskConstraint;

    /**
     * 定时任务时间间隔
     */
    @Excel(name = "定时任务时间间隔")
    private String taskInterval;


    public void setTaskType(Long taskType)
    {
        this.taskType = taskType;
    }

    public Long getTaskType()
    {
        return taskType;
    }

    /**
     * taskCreatetime is a field of this class, separate from the inherited createTime, which this
     * toString does not print.
     */
    public Date getTaskCreatetime() {
        return taskCreatetime;
    }

    public void setTaskCreatetime(Date taskCreatetime) {
        this.taskCreatetime = taskCreatetime;
    }

    /**
     * Keeps the caller's Date object. JSON keeps only yyyy-MM-dd, so deadlines early and late on
     * the same day serialize alike, and finer comparisons must use the Date itself.
     */
    public void setTaskDeadline(Date taskDeadline)
    {
        this.taskDeadline = taskDeadline;
    }

    public Date getTaskDeadline()
    {
        return taskDeadline;
    }

    public void setTaskDistance(String taskDistance)
    {
        this.taskDistance = taskDistance;
    }

    public String getTaskDistance()
    {
        return taskDistance;
    }
    public void setTaskRobotName(String taskRobotName)
    {
        this.taskRobotName = taskRobotName;
    }

    public String getTaskRobotName()
    {
        return taskRobotName;
    }
    public void setTaskConstraint(String taskConstraint)
    {
        this.taskConstraint = taskConstraint;
    }

    public String getTaskConstraint()
    {
        return taskConstraint;
    }
    /**
     * The interval is text, and this class fixes no unit, so "30" carries no unit of its own and
     * each user must parse and interpret it.
     */
    public void setTaskInterval(String taskInterval)
    {
        this.taskInterval = taskInterval;
    }

    public String getTaskInterval()
    {
        return taskInterval;
    }


    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("taskType", getTaskType())
                .append("taskCreatetime", getTaskCreatetime())
                .append("taskDeadline", getTaskDeadline())
                .append("taskDistance", getTaskDistance())
                .append("taskRobotName", getTaskRobotName())
                .append("taskConstraint", getTaskConstraint())
                .append("taskInterval", getTaskInterval())

                .toString();
    }
}
