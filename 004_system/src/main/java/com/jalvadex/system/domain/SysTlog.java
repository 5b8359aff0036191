/*
 * Holds one task log entry: a record number, the day it happened and the log message. Annotations
 * shape how it is written to JSON and to spreadsheet export, and toString prints the three fields.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 任务日志对象
 */

public class SysTlog extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    /** 任务记录编号 */
    private Long messageId;

    /** 发生时间 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "发生时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date datetime;

    /** 任务记录消息 */
    @Excel(name = "任务记录消息")
    private String taskLog;

    public void setMessageId(Long messageId)
    {
        this.messageId = messageId;
    }

    public Long getMessageId()
    {
        return messageId;
    }
    /**
     * Both the JSON and Excel formats use the pattern yyyy-MM-dd, so any time of day stored here
     * is dropped when the value is written out.
     */
    public void setDatetime(Date datetime)
    {
        this.datetime = datetime;
    }

    public Date getDatetime()
    {
        return datetime;
    }
    public void setTaskLog(String taskLog)
    {
        this.taskLog = taskLog;
    }

    public String getTaskLog()
    {
        return taskLog;
    }

    @Override
    public String toString() {
        // MULTI_LINE_STYLE puts each field on its own line; only these three are appended, so
        // fields inherited from BaseEntity do not appear.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("messageId", getMessageId())
            .append("datetime", getDatetime())
            .append("taskLog", getTaskLog())
            .toString();
    }
}
