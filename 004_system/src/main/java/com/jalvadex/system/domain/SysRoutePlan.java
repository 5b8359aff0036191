/*
 * Holds one route planning setting, keyed by a route number: a plan type, an enable flag, and the
 * points that routes must pass through or must avoid. Values are stored as given with no checks,
 * and toString prints all five fields.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SysRoutePlan extends BaseEntity
{
    private static final long serialVersionUID = 1L;


    private Long routeNo;
    private String planType;

    /**
     * 是否启用路径规划
     */
    @Excel(name = "是否启用路径规划")
    private Long planEnable;

    /**
     * 必经点
     */
    @Excel(name = "必经点")
    private String routeMust;

    /**
     * 禁用点
     */
    @Excel(name = "禁用点")
    private String routeDisable;

    public void setRouteNo(Long routeNo)
    {
        this.routeNo = routeNo;
    }

    public Long getRouteNo()
    {
        return routeNo;
    }
    public void setPlanType(String planType)
    {
        this.planType = planType;
    }

    public String getPlanType()
    {
        return planType;
    }
    /**
     * The enable flag is a Long rather than a boolean, so it can be null, zero or any other
     * number, and callers decide what each value means.
     */
    public void setPlanEnable(Long planEnable)
    {
        this.planEnable = planEnable;
    }

    public Long getPlanEnable()
    {
        return planEnable;
    }
    /**
     * The required points are held in one string; this class fixes no separator or format for
     * several points.
     */
    public void setRouteMust(String routeMust)
    {
        this.routeMust = routeMust;
    }

    public String getRouteMust()
    {
        return routeMust;
    }
    public void setRouteDisable(String routeDisable)
    {
        this.routeDisable = routeDisable;
    }

    public String getRouteDisable()
    {
        return routeDisable;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("routeNo", getRouteNo())
                .append("planType", getPlanType())
                .append("planEnable", getPlanEnable())
                .append("routeMust", getRouteMust())
                .append("routeDisable", getRouteDisable())
                .toString();
    }
}
