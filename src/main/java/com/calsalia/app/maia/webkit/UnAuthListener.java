package com.calsalia.app.maia.webkit;

/**
 * Takes over a page's 401 (unauthorised) answer instead of the login page.
 */
public interface UnAuthListener {
    void onUnAuth(int code, String url, String description);
}
