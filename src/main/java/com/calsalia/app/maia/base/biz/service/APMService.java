/*
 * Declares the APM operations exposed through ARouter: initialization, user account, error
 * reports, breadcrumbs, a version query, and JS monitoring hooks for both the platform WebView and
 * the imported X5 WebView.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.config.APMConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public interface APMService extends IProvider {


    void initAPM();
    void initAPM(APMConfig apmConfig);
    void setUserAccount(String userAccount);

    void reportError(String smartReportName, Exception t, Map<String, Object> userInfo);
    void reportError(String smartReportName, Map<String, Object> userInfo);

    void initJSOpportunity();
    /**
     * Names the platform WebView in full, because the imported WebView here is the X5 one used by
     * addWebViewBridge and initJSMonitorX5.
     */
    void initJSMonitor(android.webkit.WebView webView, int errorOption);
    void addWebViewBridge(WebView webView);
    void initJSMonitorX5(WebView webView, int errorOption);
    void leaveBreadcrumb(String message);
    void setCustomOnResumeEndIns(String ins);
    String apmSDKVersion();

}
