package com.calsalia.app.maia.base.common.auth;

/**
 * @Description: 登录方式
 */
public
enum LoginType {
    /**
     * Ordinals follow declaration order: PWD_LOGIN is 0 and SM_LOGIN is 1. Inserting a constant
     * shifts them.
     */
    PWD_LOGIN, //密码登录
    SM_LOGIN //验证码登录
}
