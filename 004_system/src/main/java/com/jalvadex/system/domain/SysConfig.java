package com.jalvadex.system.domain;

/**
 * 参数配置表
 */
public class SysConfig {
}
