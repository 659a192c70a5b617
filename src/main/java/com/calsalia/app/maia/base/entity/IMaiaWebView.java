/*
 * Abstraction over the web view. It covers URL loading, history navigation, JS bridge handler
 * registration, load status flags, an extra string, and a switch for the web error monitor.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Context;
import android.view.View;

import com.calsalia.app.maia.webkit.IBridgehandler;

import java.util.Map;

public interface IMaiaWebView {

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> header);

    void unRegisterHandler(String methodName);

    /**
     * Registration takes two handlers per method name, a common one and a general one.
     */
    void registerHandler(String methodName, IBridgehandler commonHandler, IBridgehandler callGeneralHandler);

    boolean canGoBack();

    void goBack();

    void clearHistory();

    View getWebView();

    String getUrl();

    boolean isError();

    boolean isSuccess();

    boolean isScreenShot();

    void setError(boolean isError);

    void setSuccess(boolean isSuccess);

    void setScreenShot(boolean isScreenShot);

    void setExtra(String extra);

    String getExtra();

    /**
     * Two handler maps are exposed: quick JS handlers, and handlers for the current page that can
     * be replaced or cleared separately.
     */
    Map<String, IBridgehandler> getQuickJsHandlers();

    Map<String, IBridgehandler> getCurrentPageHandlers();

    void setCurrentPageHandlers(Map<String, IBridgehandler> handlerMap);

    void clearCurrentPageHandlers();

    void addJavascriptInterface(Object object, String name);

    Context getContext();

    void setWebErrorMonitorEnable(boolean enable);

    boolean getWebErrorMonitorEnable();
}
