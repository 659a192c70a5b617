package com.calsalia.app.maia.base.exception;

/**
 * A failed request: a short code (an HTTP status or an ExceptionEngine code) and a message.
 */
public class ResponseException extends Exception {

    private final String code;

    public ResponseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ResponseException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
