/*
 * Code and message pairs for nfc bridge replies: 0 for success and -1 for failures with no
 * mapping. It does not implement TypeStatus, so handlers pass status() and message() separately to
 * requestJsMethod.
 */
package com.calsalia.app.maia.webkit;

public enum  NFCStatus {

    SUCCESS(0,"成功"),
    PARAM_CONTENT(1001,"content参数不能为空"),
    READ_FAIL(1001,"读取失败"),
    WRITE_FAIL(1002,"写入失败"),
    NO_SUPPORT(1003,"设备不支持NFC"),
    NO_OPEN(1004,"NFC功能未开启"),
    WRITE_DATA_NULL(1005,"写入内容为空"),
    PERMISSION_DENIED(1006,"NFC权限未打开"),
    UNKOWN_ERROR(-1,"未知错误");

    private int status;
    private String message;

    NFCStatus(int status,String message){
        this.status = status;
        this.message= message;
    }

    public int status() {
        return status;
    }

    public String message() {
        return message;
    }
}
