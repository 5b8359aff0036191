package com.jalvadex.system.domain;

/**
 * 操作日志记录表
 */
public class SysOperLog {
}
