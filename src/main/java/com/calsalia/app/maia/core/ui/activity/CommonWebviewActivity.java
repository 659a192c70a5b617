/*
 * Opens a web page whose address arrives as an Intent extra, with the title bar switched by a
 * boolean extra. ARouter injection fills the fields, and WebViewActivity.onCreate reads url
 * through getLocalPagePath, so injection has to come first.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.util.LogUtils;

/**
 * 通过url加载web页面
 */
@Route(path = BaseConstant.PagePath.PAGE_WEBVIEW)
public class CommonWebviewActivity extends WebViewActivity {

    protected boolean showProgress;

    protected boolean showTitle;
    protected String url;

    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate, because WebViewActivity.onCreate calls loadData, which
        // reads url through getLocalPagePath.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);

        LogUtils.i("url|" + url);
        setProgressBarShow(showProgress);
        if (showTitle) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    @Override
    protected String getActivityTitle() {
        // A null title falls back to an empty string.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    @Override
    protected void onWebViewTitleChanged(WebView view, String title) {
        // Titles reported by the loaded page replace the toolbar text.
        setTitleText(title);
    }

    @Override
    protected String getLocalPagePath() {
        return url;
    }
}
