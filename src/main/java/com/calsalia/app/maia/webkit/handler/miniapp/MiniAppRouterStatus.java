/*
 * Status codes for the results of mini-app page navigation: 0 means success and 1000 to 1005 are
 * failures. Each code has a Chinese message, and both are exposed through TypeStatus.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

/**
 * description : 路由跳转状态码
 */
public enum MiniAppRouterStatus implements TypeStatus{

    SUCCESS(0 ,"成功"),
    NO_SUPPORT(1000,"当前模式不支持"),
    URL_INVALID(1001,"url传参非法"),
    PATCH_NO_EXIST(1002,"路径不存在"),
    TASK_FULL(1003,"小程序中页面栈最多十层"),
    PATH_FAIL(1004,"不能跳转到tabbar页面"),
    FAIL(1005,"失败");

    private int status;
    private String message;

    MiniAppRouterStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public int status() {
        return status;
    }

    @Override
    public String message() {
        return message;
    }

    /**
     * Changes the message on the single shared constant, so every later message() call on that
     * constant returns the new text. It returns the same constant so calls can be chained.
     */
    public MiniAppRouterStatus setMessage(String message) {
        this.message = message;
        return this;
    }
}
