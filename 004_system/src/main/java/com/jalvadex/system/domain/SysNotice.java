package com.jalvadex.system.domain;

/**
 * 通知公告表
 */
public class SysNotice {
}
