package com.calsalia.app.maia.webkit.cache;

/**
 * The outcome of clearing a light app's cached files.
 */
public interface CacheClearCallback {
    void onSuccess();

    void onFail(String errorMsg);
}
