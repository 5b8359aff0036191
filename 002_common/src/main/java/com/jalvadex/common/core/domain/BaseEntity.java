/*
 * Serializable base for entities, holding a creation time that Jackson writes as yyyy-MM-dd
 * HH:mm:ss; equality stays identity-based, so entities with equal fields remain distinct map keys.
 */
package com.jalvadex.common.core.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity基类（不覆盖 equals/hashCode：实体按对象身份放入 Map/Set）
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 创建时间 */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
