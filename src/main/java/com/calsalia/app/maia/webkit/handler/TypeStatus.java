package com.calsalia.app.maia.webkit.handler;

/**
 * Status code and message pair sent to JS callbacks. Codes repeat across the implementing enums.
 */
public interface TypeStatus {
    int status();

    String message();
}
