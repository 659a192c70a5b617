/*
 * Pairs each face-detection outcome with the numeric status and text that FaceHandler passes to
 * the page's callback, codes 0 to 4.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 打开人脸识别错误类型
 */
public enum FaceStatus {
    SUCCESS(0, "识别成功"),
    FAIL(1, "识别失败"),
    OVERTIME(2, "检测超时"),
    CANCEL(3, "取消检测"),
    FAIL_PERMISSION(4, "相机权限获取失败");

    private int status;
    private String message;

    private FaceStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int status() {
        return status;
    }

    public String message() {
        return message;
    }
}
