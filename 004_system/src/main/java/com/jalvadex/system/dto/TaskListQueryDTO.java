package com.jalvadex.system.dto;

import lombok.Data;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 历史任务查询条件
 */
@Data
public class TaskListQueryDTO {
    /** 执行任务机器人名称 */
    private String robotName;
    /** 任务状态 */
    private Long taskStatus;
    /** 任务类型 */
    private Long taskType;
    /** 创建时间起（含） */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date beginTime;
    /** 创建时间止（含当天） */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date endTime;
}
