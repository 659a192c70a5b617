package com.calsalia.app.maia.webkit.handler;

/**
 * Status codes of the file host.
 */
public enum OpenFileStatus implements TypeStatus {
    SUCCESS(0, "成功"),
    PARAM_FILE_URL_ERROR(1000, "fileUrl传参非法");

    private final int status;
    private final String message;

    OpenFileStatus(int status, String message) {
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
