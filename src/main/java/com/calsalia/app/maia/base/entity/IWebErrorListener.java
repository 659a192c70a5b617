/*
 * Receives web errors from two sources: request failures seen by the WebViewClient and console
 * errors seen by the WebChromeClient.
 */
package com.calsalia.app.maia.base.entity;

import android.webkit.WebResourceRequest;

public interface IWebErrorListener {

    void onWebClientReceivedError(IMaiaWebView webView, WebResourceRequest request, String detail, String detailMsg);

    void onWebChromeConsoleError(IMaiaWebView webView, String message, String webUrl);
}
