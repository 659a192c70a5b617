/*
 * Carries a token, a status number, a message and a code from the host app back to a mini-app.
 * status defaults to 0 and the strings to null until their setters run.
 */
package com.calsalia.app.maia.webkit;

/**
 * The host app's answer to a mini-app's token request (JsBridgeService.callbackLoginInfo).
 */
public class TokenInfo {

    private String token;
    private int status;
    private String message;
    private String code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
