/*
 * Entity for the sys_dict_type table; it adds nothing beyond BaseEntity's creation time.
 */
package com.jalvadex.common.core.domain.entity;

import com.jalvadex.common.core.domain.BaseEntity;

/**
 * 字典类型表 sys_dict_type
 */
public class SysDictType extends BaseEntity {
    private static final long serialVersionUID = 1L;
}
