/*
 * Lists the fastApp reply codes, exposed through TypeStatus's status() and message(): 0 and 1 give
 * the outcome of an asynchronous request, and 1000 to 1002 flag a rejected appKey, alias or groups
 * parameter.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 快应用错误类型
 */
public enum FastAppStatus implements TypeStatus {
    /**
     * 0 成功 1 失败
     */
    SUCCESS(0, "成功"),
    ERROR(1, "失败"),
    PARAM_APP_KEY_ERROR(1000, "appKey参数错误"),
    PARAM_ALIAS_ERROR(1001, "alias参数错误"),
    PARAM_GROUPS_ERROR(1002, "groups参数错误");


    private int status;
    private String message;

    private FastAppStatus(int status, String message) {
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
