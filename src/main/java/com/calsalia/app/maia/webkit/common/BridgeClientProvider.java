/*
 * Holds one process-wide set of web clients: a WebViewClient and a WebChromeClient for both the
 * system WebView and the Tencent X5 engine. Setters store them and getters hand them back
 * unchanged. The singleton is created on the first getInstance() call, and each field stays null
 * until its setter runs.
 */
package com.calsalia.app.maia.webkit.common;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class BridgeClientProvider {

    /**
     * System and X5 clients sit in separate fields because the two engines use unrelated client
     * class hierarchies, so setting one never changes the other.
     */
    private android.webkit.WebViewClient mWebViewClient;
    private com.tencent.smtt.sdk.WebViewClient mX5WebViewClient;
    private android.webkit.WebChromeClient mWebChromeClient;
    private com.tencent.smtt.sdk.WebChromeClient mX5WebChromeClient;

    private BridgeClientProvider() {

    }

    public static BridgeClientProvider getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * 设置webViewClient
     *
     * @param webViewClient
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
    }

    /**
     * 设置x5核的client
     *
     * @param webViewClient
     */
    public void setX5WebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient) {
        this.mX5WebViewClient = webViewClient;
    }

    /**
     * 获取webViewClient
     */
    public WebViewClient getWebViewClient() {
        return this.mWebViewClient;
    }

    /**
     * 获取x5核的client
     */
    public com.tencent.smtt.sdk.WebViewClient getX5WebViewClient() {
        return this.mX5WebViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.mWebChromeClient = webChromeClient;
    }

    public void setX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
        this.mX5WebChromeClient = webChromeClient;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public com.tencent.smtt.sdk.WebChromeClient getX5WebChromeClient() {
        return mX5WebChromeClient;
    }

    /**
     * Holder idiom: the JVM initialises sInstance once, when InstanceHolder is first touched by
     * getInstance().
     */
    public static class InstanceHolder {
        private static BridgeClientProvider sInstance = new BridgeClientProvider();
    }

}
