/*
 * Builds the JavaScript call for a page lifecycle event and sends it through BridgeUtil to a web
 * view hosted in a BaseMiniAppActivity. Each call is then logged with the app lifecycle tag.
 */
package com.calsalia.app.maia.webkit.mini.type;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

/**
 * 页面生命周期
 */
public enum MiniAppPageLifeCycle {

    LOAD("onLoad()"),//页面加载

    SHOW("onShow()"),//页面显示/切入前台时触发

    READY("onReady()"),//页面初次渲染完成

    HIDE("onHide()"),//页面隐藏/切入后台时触发

    UNLOAD("onUnload()"),//页面卸载

    PAGE_SCROLL("onPageScroll()"),//滚动

    MEMORY_WARNING("onMemoryWarning()"),//内存告警

    ;

    private String jsFunctionName;

    MiniAppPageLifeCycle(String jsFunctionName) {
        this.jsFunctionName = jsFunctionName;
    }

    /**
     * Prefixes the handler with the page namespace, so SHOW gives "__maiaminiapp__.page.onShow()".
     * Only LOAD with a non-empty path differs: it becomes onLoad('…') wrapping
     * BridgeUtil.getH5JSON(path), while LOAD without a path stays onLoad().
     */
    public String getJsFunctionName(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        String namespace = "maiaminiapp";

        stringBuilder.append("__").append(namespace).append("__").append(".");
        stringBuilder.append("page").append(".");

        if (TextUtils.equals(this.jsFunctionName, "onLoad()") && !TextUtils.isEmpty(path)) {
            stringBuilder.append("onLoad").append("(").append("'").append(BridgeUtil.getH5JSON(path)).append("')");
        } else {
            stringBuilder.append(this.jsFunctionName);
        }

        return stringBuilder.toString();
    }

    public void requestMiniAppPageMethod(IMaiaWebView webView) {
        requestMiniAppPageMethod(webView, null);
    }

    /**
     * Does nothing when the web view is null or is not inside a BaseMiniAppActivity. The
     * one-argument overload passes a null path, so LOAD then sends onLoad(). The log shows only
     * the path part of the current URL, or nothing when the URL is empty.
     */
    public void requestMiniAppPageMethod(IMaiaWebView webView, String path) {
        if (null == webView) {
            return;
        }

        BaseMiniAppActivity activity = ActivityUtils.findActivity(webView.getWebView(), BaseMiniAppActivity.class);
        if (null == activity) {
            return;
        }

        String methodName = getJsFunctionName(path);
        BridgeUtil.requestMiniAppPageMethod(webView, methodName, path);

        Log.d(MiniAppLifeCycle.TAG, methodName + " " + (TextUtils.isEmpty(webView.getUrl()) ? "" : Uri.parse(webView.getUrl()).getPath()));
    }

}
