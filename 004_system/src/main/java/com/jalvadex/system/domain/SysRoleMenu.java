package com.jalvadex.system.domain;

/**
 * 角色和菜单关联
 */
public class SysRoleMenu {
}
