/*
 * Mutable bean for one traffic-control rule: a location and direction paired with a mutex location
 * and direction, plus a robot name, type, priority and two unlock sites. Values only pass through
 * getters and setters; the class does not relate a location to its mutex partner or check that
 * both halves are filled. toString dumps all ten fields, with the two unlock fields last.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 交通管制对象
 * 
 */
public class SysCrossing extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    /** id */
    private Long crossingNo;

    /** 位置 */
    @Excel(name = "位置")
    private String crossingLocation;

    /** 方向 */
    @Excel(name = "方向")
    private Long crossingDir;

    /** 互斥位置 */
    @Excel(name = "互斥位置")
    private String crossingMutexLocation;

    /** 互斥方向 */
    @Excel(name = "互斥方向")
    private Long crossingMutexDir;

    /** 机器人名称 */
    @Excel(name = "机器人名称")
    private String robotName;

    /** 交通管制类型 */
    @Excel(name = "交通管制类型")
    private Long crossingType;

    /** 交通管制优先级 */
    @Excel(name = "交通管制优先级")
    private Long crossingPriority;

    /**
     * Stored as a free-form String; no format for the site is imposed here.
     */
    @Excel(name = "解锁站点")
    private String crossingUnlock;

    @Excel(name = "解锁互斥站点")
    private String crossingMutexUnlock;

    /**
     * Accessors for the two unlock fields sit before the rest but behave the same way: plain reads
     * and writes with no checks.
     */
    public String getCrossingUnlock() {
        return crossingUnlock;
    }

    public void setCrossingUnlock(String crossingUnlock) {
        this.crossingUnlock = crossingUnlock;
    }

    public String getCrossingMutexUnlock() {
        return crossingMutexUnlock;
    }

    public void setCrossingMutexUnlock(String crossingMutexUnlock) {
        this.crossingMutexUnlock = crossingMutexUnlock;
    }

    public void setCrossingNo(Long crossingNo)
    {
        this.crossingNo = crossingNo;
    }

    public Long getCrossingNo()
    {
        return crossingNo;
    }
    public void setCrossingLocation(String crossingLocation)
    {
        this.crossingLocation = crossingLocation;
    }

    public String getCrossingLocation()
    {
        return crossingLocation;
    }
    /**
     * Direction is a Long code whose allowed values are not constrained here; null means unset.
     */
    public void setCrossingDir(Long crossingDir)
    {
        this.crossingDir = crossingDir;
    }

    public Long getCrossingDir()
    {
        return crossingDir;
    }
    public void setCrossingMutexLocation(String crossingMutexLocation)
    {
        this.crossingMutexLocation = crossingMutexLocation;
    }

    public String getCrossingMutexLocation()
    {
        return crossingMutexLocation;
    }
    /**
     * Each mutex setter is independent: changing crossingMutexLocation leaves crossingMutexDir as
     * it was.
     */
    public void setCrossingMutexDir(Long crossingMutexDir)
    {
        this.crossingMutexDir = crossingMutexDir;
    }

    public Long getCrossingMutexDir()
    {
        return crossingMutexDir;
    }
    public void setRobotName(String robotName)
    {
        this.robotName = robotName;
    }

    public String getRobotName()
    {
        return robotName;
    }
    public void setCrossingType(Long crossingType)
    {
        this.crossingType = crossingType;
    }

    public Long getCrossingType()
    {
        return crossingType;
    }
    /**
     * Boxed Long, so an unset priority is null; compare two priorities with equals or after
     * unboxing, since == on Long objects tests identity once values fall outside the small-value
     * cache.
     */
    public void setCrossingPriority(Long crossingPriority)
    {
        this.crossingPriority = crossingPriority;
    }

    public Long getCrossingPriority()
    {
        return crossingPriority;
    }

    @Override
    public String toString() {
        // Appends fields in declaration order, so the unlock pair prints last even though its
        // accessors come first.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("crossingNo", getCrossingNo())
            .append("crossingLocation", getCrossingLocation())
            .append("crossingDir", getCrossingDir())
            .append("crossingMutexLocation", getCrossingMutexLocation())
            .append("crossingMutexDir", getCrossingMutexDir())
            .append("robotName", getRobotName())
            .append("crossingType", getCrossingType())
            .append("crossingPriority", getCrossingPriority())
            .append("crossingUnlock", getCrossingUnlock())
            .append("crossingMutexUnlock", getCrossingMutexUnlock())
            .toString();
    }
}
