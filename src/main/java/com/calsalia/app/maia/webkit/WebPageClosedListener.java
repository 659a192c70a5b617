package com.calsalia.app.maia.webkit;

/**
 * Told when a web page is closed.
 */
public interface WebPageClosedListener {
    void onWebPageClosed();
}
