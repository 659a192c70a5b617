package com.calsalia.app.maia.base.entity;

import android.content.Intent;

/**
 * An activity result handed on to the page's plug-ins.
 */
public class ResultMessage {

    private int requestCode;
    private int resultCode;
    private Intent data;

    public static ResultMessage create(int requestCode, int resultCode, Intent data) {
        ResultMessage message = new ResultMessage();
        message.requestCode = requestCode;
        message.resultCode = resultCode;
        message.data = data;
        return message;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResultMessage{requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + '}';
    }
}
