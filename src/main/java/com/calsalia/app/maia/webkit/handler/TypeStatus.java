package com.calsalia.app.maia.webkit.handler;

/**
 * Status code and message pair sent to JS callbacks. Codes repeat across the implementing enums.
 */
public interface TypeStatus {
    int status();

    String message();

    /**
     * A status with its own text, leaving the constant it comes from unchanged.
     */
    static TypeStatus of(final int status, final String message) {
        return new TypeStatus() {
            @Override
            public int status() {
                return status;
            }

            @Override
            public String message() {
                return message;
            }
        };
    }
}
