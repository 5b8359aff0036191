/*
 * Mutable bean for one map entry: a Long number, an Integer type and a name, each passed straight
 * through its getter and setter.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 地图管理对象
 * 
 */
public class SysLoadmap extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private Long mapNo;
    private Integer mapType;
    
    /** 名称 */
    @Excel(name = "名称")
    private String mapName;
    
    /**
     * Integer, so an unset type is null and must be checked before unboxing.
     */
    public void setMapType(Integer mapType) 
    {
        this.mapType = mapType;
    }

    public Integer getMapType() 
    {
        return mapType;
    }
    public void setMapNo(Long mapNo) 
    {
        this.mapNo = mapNo;
    }

    public Long getMapNo() 
    {
        return mapNo;
    }
    public void setMapName(String mapName) 
    {
        this.mapName = mapName;
    }

    public String getMapName() 
    {
        return mapName;
    }

    @Override
    public String toString() {
        // Appends mapName before mapType, not in declaration order.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("mapNo", getMapNo())
            .append("mapName", getMapName())
            .append("mapType", getMapType())
            .toString();
    }
}
