/*
 * Implements the APM service as a provider that ARouter registers under the APM service path,
 * forwarding each call except init to a static method of APMManager. init stores the context, and
 * that stored context is passed to APMManager for both initAPM overloads and for setUserAccount.
 * Call init before those three, or they pass a null context. The other methods forward only their
 * own arguments and do not use the context.
 */
package com.calsalia.app.maia.apm.service;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.apm.manager.APMManager;
import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.config.APMConfig;

import java.util.Map;

@Route(path = BaseConstant.ServicePath.SERVICE_APM)
public class APMServiceImpl implements APMService {
    /**
     * Set only by init and null until then; it is read by initAPM, the config overload of initAPM,
     * and setUserAccount.
     */
    private  Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void initAPM() {
        APMManager.init(mContext);
    }

    @Override
    public void initAPM(APMConfig config) {
        // Same as initAPM, but the caller's APMConfig goes to APMManager.initWithConfig instead of
        // the default init.
        APMManager.initWithConfig(mContext, config);
    }

    @Override
    public void setUserAccount(String account) {
        APMManager.setUserAccount(mContext, account);
    }

    @Override
    public void reportError(String smartReportName, Exception throwable, Map<String, Object> userInfo) {
        APMManager.reportError(smartReportName, throwable, userInfo);
    }

    @Override
    public void reportError(String crashDetailDesc, Map<String, Object> userInfo) {
        APMManager.reportError(crashDetailDesc, userInfo);
    }

    @Override
    public void initJSOpportunity() {
        APMManager.initJSOpportunity();
    }

    @Override
    public void initJSMonitor(WebView webView, int errorOption) {
        APMManager.initJSMonitor(webView, errorOption);
    }

    @Override
    public void addWebViewBridge(final com.tencent.smtt.sdk.WebView webView) {
        APMManager.addWebViewBridge(webView);
    }

    @Override
    public void initJSMonitorX5(com.tencent.smtt.sdk.WebView webView, int errorOption) {
        APMManager.initJSMonitorX5(webView, errorOption);
    }

    @Override
    public void leaveBreadcrumb(String message) {
        APMManager.leaveBreadcrumb(message);
    }

    @Override
    public void setCustomOnResumeEndIns(String ins) {
        APMManager.setCustomOnResumeEndIns(ins);
    }

    @Override
    public String apmSDKVersion() {
        return APMManager.apmSDKVersion();
    }
}
