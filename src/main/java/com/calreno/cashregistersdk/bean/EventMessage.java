/*
 * Immutable, serializable holder for a payment result: an int status code and a JSON text, both
 * fixed at construction and only read through getters afterwards.
 */
package com.calreno.cashregistersdk.bean;

import java.io.Serializable;

/**
 * 支付结果：code 1 成功，2 失败，3 取消或处理中；jsonMsg 为 {"result":"..."}
 */
public class EventMessage implements Serializable {

    private final int code;
    private final String jsonMsg;

    public EventMessage(int code, String jsonMsg) {
        this.code = code;
        this.jsonMsg = jsonMsg;
    }

    public int getCode() {
        return code;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }
}
