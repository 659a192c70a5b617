/*
 * Lists the status codes and messages MiniAppInteractionHandler sends to page callbacks: 0 for
 * success, 1000 and above for failures. Each constant keeps its code and message, which status()
 * and message() return through TypeStatus.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

public enum MiniAppInteractionStatus implements TypeStatus {
    // 成功
    SUCCESS(0, "成功"),

    // 当前模式不支持
    NO_SUPPORT(1000, "当前模式不支持"),

    // 传入非法数据
    ARRAY_INVALID(1001, "传入非法数据"),

    // 数据长度不支持
    DATA_LENGTH_INVALID(1003, "数据长度不支持"),

    // 取消
    CANCEL(1004, "取消"),

    // 时间间隔非法
    DURATION_INVALID(1005, "duration无效"),

    // 失败
    FAIL(1006, "失败");

    private int status;

    private String message;

    MiniAppInteractionStatus(int status, String message) {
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
}
