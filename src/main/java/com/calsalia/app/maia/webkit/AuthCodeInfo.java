package com.calsalia.app.maia.webkit;

/**
 * The host app's answer to a mini-app's auth-code request (JsBridgeService.callbackAuthCodeInfo);
 * the whole object goes to the page as its data.
 */
public class AuthCodeInfo {

    private String authCode;
    private int status;
    private String message;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
