package com.jalvadex.common.core.domain.model;

/**
 * 用户登录对象
 */
public class LoginBody {
}
