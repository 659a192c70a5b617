package com.calsalia.app.maia.webkit.offline;

/**
 * The offline-package server's answer to a device registration (alias or groups): code 0 is success, msg says why not.
 */
public class BridgeOffLineRegisterDeviceModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
