package com.jalvadex.system.domain;

/**
 * 岗位表
 */
public class SysPost {
}
