/*
 * Callback receiving a parsed bridge Message together with its web view and URL.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.IMaiaWebView;

public interface IMessageCallback {
    /**
     * 回调
     */
    void callback(IMaiaWebView webView, String url, Message message);
}
