package com.calsalia.app.maia.webkit.common;

/**
 * Whether the page last loaded by a web view succeeded or failed.
 */
public class WebViewResult {

    private boolean success;
    private boolean error;

    public static WebViewResult create() {
        return new WebViewResult();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
