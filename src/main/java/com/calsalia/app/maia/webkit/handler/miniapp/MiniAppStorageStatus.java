/*
 * Status codes the storage handler returns to the page: 0 means success and 1000 to 1006 are
 * failures. requestJsMethod sends each code's Chinese message along with it, and unlike the router
 * statuses, these messages have no setter.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

/**
 * description : 小程序上下存储状态码
 */
public enum  MiniAppStorageStatus implements TypeStatus{

    SUCCESS(0 ,"成功"),
    NO_SUPPORT(1000,"当前模式不支持"),
    FAIL(1001,"失败"),
    DATA_SIZE_OVERSIZE(1002, "数据大小超限"),
    N0_FREE_STORAGE_SPACE(1003, "没有足够的存储空间"),
    STORAGE_FAIL(1004, "存储数据失败"),
    GET_STORAGE_FAIL(1005,"获取数据失败"),
    KEY_IS_EMPTY(1006,"传入key为空");

    private int status;
    private String message;

    MiniAppStorageStatus(int status, String message) {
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
