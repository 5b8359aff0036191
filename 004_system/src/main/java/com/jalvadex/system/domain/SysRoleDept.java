package com.jalvadex.system.domain;

/**
 * 角色和部门关联
 */
public class SysRoleDept {
}
