/*
 * Mutable bean for one charging-strategy record: a Long type code, a date, and five strings for
 * the lower and upper charge bounds, the site, the chance level and the SOC rule. Setters store
 * values as given, so the bounds stay text and no ordering between lower and upper is enforced
 * here.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 充电策略对象
 * 
 */
public class SysChargeStrategies extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private Long chargeType;

    /** 充电时间 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    @Excel(name = "充电时间", width = 30, dateFormat = "yyyy-MM-dd")
    private Date chargeTime;

    /** 电量下限值 */
    @Excel(name = "电量下限值")
    private String chargeLower;

    /** 电量上限值 */
    @Excel(name = "电量上限值")
    private String chargeUpper;

    /** 充电站点 */
    @Excel(name = "充电站点")
    private String chargePos;

    /** 电量机会式充电，三级能量分级 */
    @Excel(name = "电量机会式充电，三级能量分级")
    private String chargeChance;

    /** SOC校准策略 */
    @Excel(name = "SOC校准策略")
    private String chargeSoc;

    public void setChargeType(Long chargeType)
    {
        this.chargeType = chargeType;
    }

    public Long getChargeType()
    {
        return chargeType;
    }
    /**
     * Jackson's yyyy-MM-dd pattern on this field writes only the date in JSON, so any time of day
     * stored here is dropped on output.
     */
    public void setChargeTime(Date chargeTime)
    {
        this.chargeTime = chargeTime;
    }

    public Date getChargeTime()
    {
        return chargeTime;
    }
    /**
     * Kept as a String, so comparing it with chargeUpper needs parsing first; comparing the
     * strings directly orders them as text, e.g. "9" sorts after "80".
     */
    public void setChargeLower(String chargeLower)
    {
        this.chargeLower = chargeLower;
    }

    public String getChargeLower()
    {
        return chargeLower;
    }
    public void setChargeUpper(String chargeUpper)
    {
        this.chargeUpper = chargeUpper;
    }

    public String getChargeUpper()
    {
        return chargeUpper;
    }
    public void setChargePos(String chargePos)
    {
        this.chargePos = chargePos;
    }

    public String getChargePos()
    {
        return chargePos;
    }
    public void setChargeChance(String chargeChance)
    {
        this.chargeChance = chargeChance;
    }

    public String getChargeChance()
    {
        return chargeChance;
    }
    public void setChargeSoc(String chargeSoc)
    {
        this.chargeSoc = chargeSoc;
    }

    public String getChargeSoc()
    {
        return chargeSoc;
    }

    @Override
    public String toString() {
        // Prints all seven fields one per line, chargeTime via Date.toString, so it keeps the time
        // that the JSON pattern drops.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("chargeType", getChargeType())
            .append("chargeTime", getChargeTime())
            .append("chargeLower", getChargeLower())
            .append("chargeUpper", getChargeUpper())
            .append("chargePos", getChargePos())
            .append("chargeChance", getChargeChance())
            .append("chargeSoc", getChargeSoc())
            .toString();
    }
}
