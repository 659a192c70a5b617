/*
 * Status code and message pairs for fastApp bridge replies: 0 for success, 1 for a failed offline
 * call, and 1000 to 1002 for a bad appKey, alias or groups parameter. Because it implements
 * TypeStatus, jsCallBack can take a constant whole.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.webkit.common.TypeStatus;

public enum FastAppStatus implements TypeStatus {
    SUCCESS(0, "成功"),
    ERROR(1,"失败"),

    PARAM_APP_KEY_ERROR(1000, "appKey参数错误"),
    PARAM_ALIAS_ERROR(1001,"alias参数错误"),
    PARAM_GROUPS_ERROR(1002,"groups参数错误");


    private int status;
    private String message;

    FastAppStatus(int status, String message){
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
