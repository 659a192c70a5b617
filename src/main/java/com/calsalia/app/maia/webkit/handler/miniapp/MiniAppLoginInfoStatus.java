package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

public enum MiniAppLoginInfoStatus implements TypeStatus {
    // 成功
    SUCCESS(0, "成功"),

    // 获取token失败
    CODE_GET_TOKEN_FAIL(1000, "获取token失败"),

    // token过期
    CODE_TOKEN_PAST_DUE(1001, "token过期"),

    // 刷新token失败
    CODE_REFRESH_TOKEN_FAIL(1002, "刷新token失败"),

    // token返回空
    CODE_TOKEN_IS_EMPTY(1003, "token返回空"),

    // 数据实体类为null
    CODE_INSTANCE_NULL(1004, "数据段为空"),

    // 其他错误
    CODE_ELSE_ERROR(1006, "其它错误"),

    // 接入方未实现这回调
    CODE_NO_IMPL(1007, "接入方未实现"),

    // 取消登录
    CODE_CANCEL_LOGIN(1008, "用户取消登录");


    private int status;

    private String message;

    MiniAppLoginInfoStatus(int status, String message) {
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
     * A status with this code and its own text; the constant itself keeps its message.
     */
    public TypeStatus setMessage(String msg) {
        return TypeStatus.of(status, msg);
    }

}
