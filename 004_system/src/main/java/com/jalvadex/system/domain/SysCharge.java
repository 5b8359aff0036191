/*
 * Mutable bean for one charger record: a Long key, a project string and two Integer status values,
 * each reached only through its plain getter and setter with no checks or conversion. toString
 * dumps the four fields for logs.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.springframework.stereotype.Repository;

/**
 * 充电桩管理对象
 * 
 */
@Repository
public class SysCharge extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private Long chargeNo;

    /** 充电站对应工程 */
    @Excel(name = "充电站对应工程")
    private String chargeProject;

    /** 充电站是否可用 */
    @Excel(name = "充电站是否可用")
    private Integer chargeEnable;

    /**
     * Boxed Integer, so an unset state is null, not 0; unboxing it without a null check throws
     * NullPointerException.
     */
    private Integer chargeState;

    public void setChargeNo(Long chargeNo)
    {
        this.chargeNo = chargeNo;
    }

    public Long getChargeNo()
    {
        return chargeNo;
    }
    public void setChargeProject(String chargeProject)
    {
        this.chargeProject = chargeProject;
    }

    public String getChargeProject()
    {
        return chargeProject;
    }
    public void setChargeEnable(Integer chargeEnable)
    {
        this.chargeEnable = chargeEnable;
    }

    public Integer getChargeEnable()
    {
        return chargeEnable;
    }
    public void setChargeState(Integer chargeState)
    {
        this.chargeState = chargeState;
    }

    public Integer getChargeState()
    {
        return chargeState;
    }

    @Override
    public String toString() {
        // Multi-line style puts each field on its own line and prints a null as <null>; inherited
        // BaseEntity fields are not appended.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("chargeNo", getChargeNo())
            .append("chargeProject", getChargeProject())
            .append("chargeEnable", getChargeEnable())
            .append("chargeState", getChargeState())
            .toString();
    }
}
