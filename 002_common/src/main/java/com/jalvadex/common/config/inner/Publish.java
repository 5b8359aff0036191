package com.jalvadex.common.config.inner;

import lombok.Data;

/**
 * 任务发布配置
 */
@Data
public class Publish {
    /** 每次发布的最大任务数 */
    private Integer maxSize = 10;
}
