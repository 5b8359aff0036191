package com.jalvadex.system.domain;

/**
 * 系统访问记录表
 */
public class SysLogininfor {
}
