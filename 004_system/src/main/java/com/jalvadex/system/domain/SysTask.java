/*
 * Describes one task: its message, status and type codes, and its start and completion days. It
 * also names the robot that runs it and gives the name, IP and location of whoever published the
 * order, with a priority held as text. Fields are plain properties with no validation, so nothing
 * here stops a completion time earlier than the start time. toString also prints createTime,
 * inherited from BaseEntity, which makes this the only entity here whose dump includes an
 * inherited field.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysTask extends BaseEntity
{
    private static final long serialVersionUID = 1L;


    private Long taskNo;

    /**
     * 任务信息
     */
    @Excel(name = "任务信息")
    private String taskMsg;

    /**
     * 任务状态
     */
    @Excel(name = "任务状态")
    private Long taskStatus;

    /**
     * 开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "开始时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date startTime;

    /**
     * 完成时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "完成时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date completeTime;

    /**
     * 执行任务机器人名称
     */
    @Excel(name = "执行任务机器人名称")
    private String robotName;

    /**
     * 订单发起对象名称
     */
    @Excel(name = "订单发起对象名称")
    private String orderPublisher;

    /**
     * 订单发起对象IP
     */
    @Excel(name = "订单发起对象IP")
    private String publisherIp;

    /**
     * 订单发起对象位置
     */
    @Excel(name = "订单发起对象位置")
    private String publisherLocation;

    /**
     * 任务优先级
     */
    @Excel(name = "任务优先级")
    private String taskPriority;

    /**
     * 任务类型
     */
    @Excel(name = "任务类型")
    private Long taskType;

    public void setTaskNo(Long taskNo)
    {
        this.taskNo = taskNo;
    }

    public Long getTaskNo()
    {
        return taskNo;
    }
    public void setTaskMsg(String taskMsg)
    {
        this.taskMsg = taskMsg;
    }

    public String getTaskMsg()
    {
        return taskMsg;
    }
    public void setTaskStatus(Long taskStatus)
    {
        this.taskStatus = taskStatus;
    }

    public Long getTaskStatus()
    {
        return taskStatus;
    }
    /**
     * Start and completion times keep the caller's Date objects. JSON shows only yyyy-MM-dd, so a
     * task that starts and finishes on the same day shows two equal values, and durations must be
     * computed from the Date values, not from the JSON text.
     */
    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getStartTime()
    {
        return startTime;
    }
    public void setCompleteTime(Date completeTime)
    {
        this.completeTime = completeTime;
    }

    public Date getCompleteTime()
    {
        return completeTime;
    }
    /**
     * The robot is identified by its text name rather than by SysRobot's numeric robotNo, and a
     * later rename on the robot side leaves this value unchanged.
     */
    public void setRobotName(String robotName)
    {
        this.robotName = robotName;
    }

    public String getRobotName()
    {
        return robotName;
    }
    public void setOrderPublisher(String orderPublisher)
    {
        this.orderPublisher = orderPublisher;
    }

    public String getOrderPublisher()
    {
        return orderPublisher;
    }
    public void setPublisherIp(String publisherIp)
    {
        this.publisherIp = publisherIp;
    }

    public String getPublisherIp()
    {
        return publisherIp;
    }
    public void setPublisherLocation(String publisherLocation)
    {
        this.publisherLocation = publisherLocation;
    }

    public String getPublisherLocation()
    {
        return publisherLocation;
    }
    /**
     * Priority is a String while status and type are Long; sorted as text, "10" comes before "9",
     * so parse it before ordering tasks.
     */
    public void setTaskPriority(String taskPriority)
    {
        this.taskPriority = taskPriority;
    }

    public String getTaskPriority()
    {
        return taskPriority;
    }

    public void setTaskType(Long taskType) {
        this.taskType = taskType;
    }

    public Long getTaskType() {
        return taskType;
    }

    /**
     * One name=value line per field in append order, with <null> for any unset value.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("taskNo", getTaskNo())
                .append("taskMsg", getTaskMsg())
                .append("createTime", getCreateTime())
                .append("taskStatus", getTaskStatus())
                .append("startTime", getStartTime())
                .append("completeTime", getCompleteTime())
                .append("robotName", getRobotName())
                .append("orderPublisher", getOrderPublisher())
                .append("publisherIp", getPublisherIp())
                .append("publisherLocation", getPublisherLocation())
                .append("taskPriority", getTaskPriority())
                .append("taskType", getTaskType())
                .toString();
    }
}
