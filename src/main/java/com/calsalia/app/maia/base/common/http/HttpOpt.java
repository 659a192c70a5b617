/*
 * Per-request options built by two factory pairs. create() leaves cancelbindLife false and loading
 * not cancelable. createUnbind() sets both cancelbindLife and loadingCancelable true. Every
 * factory sets isJsonParams true, isBreakpointDown false and showLoading true unless passed, and
 * leaves loadingView null. A plain new HttpOpt() instead leaves every flag false.
 */
package com.calsalia.app.maia.base.common.http;

import android.view.View;

/**
 * 网络请求工具类相关设置
 */
public class HttpOpt {
    //是否绑定响应生命周期
    public boolean cancelbindLife;
    /**
     * Set true by every factory below.
     */
    public boolean isJsonParams;
    //是否展示加载视图
    public boolean showLoading;
    //loading是否可取消
    public boolean loadingCancelable;
    public boolean isBreakpointDown;
    //加载布局视图
    public View loadingView;

    /**
     * Delegates with showLoading true.
     */
    public static HttpOpt create() {
        return HttpOpt.create(true);
    }

    public static HttpOpt create(boolean showLoading) {
        HttpOpt httpOpt = new HttpOpt();
        httpOpt.cancelbindLife = false;
        httpOpt.isJsonParams = true;
        httpOpt.showLoading = showLoading;
        httpOpt.loadingCancelable = false;
        httpOpt.isBreakpointDown = false;
        return httpOpt;
    }

    /**
     * Delegates with showLoading true.
     */
    public static HttpOpt createUnbind() {
        return HttpOpt.createUnbind(true);
    }

    public static HttpOpt createUnbind(boolean showLoading) {
        HttpOpt httpOpt = new HttpOpt();
        httpOpt.cancelbindLife = true;
        httpOpt.isJsonParams = true;
        httpOpt.showLoading = showLoading;
        httpOpt.loadingCancelable = true;
        httpOpt.isBreakpointDown = false;
        return httpOpt;
    }
}
