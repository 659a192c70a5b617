/*
 * Shows a WebView inside TitleActivity's frame and loads either a URL or an HTML string chosen by
 * subclasses. onCreate inflates the web layout, clears the title, finds the views, applies
 * settings and then loads. loadData installs the chrome and page clients only when the progress
 * flag is true; they drive the progress bar, the title callbacks and an error placeholder. A
 * main-frame load error sets isError, hides the WebView and shows a placeholder that reloads the
 * failed URL when tapped; onPageFinished reads and resets that flag to choose which of the two
 * stays visible. Back steps through web history before it closes the activity.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.common.web.MyWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 *
 * <p>
 * 基础自定义的web页面：
 * 1、有进度条
 *
 * 2、自带网络异常时的占位图；
 *
 */
public abstract class WebViewActivity extends TitleActivity {

    private ProgressBar pbLoading;
    private TextView tvEmptyView;
    /**
     * Read only in loadData during onCreate, so setProgressBarShow has an effect on a load only if
     * it is called before that.
     */
    private boolean isProgressBarShow = true;
    private MyWebChromeClient webChromeClient;
    protected WebView webView;

    //加载失败标志
    private boolean isSuccess = false;
    /**
     * Set by showLoadUrlErrorHint and cleared in onPageFinished, so each error keeps the
     * placeholder up for exactly one page finish.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is TitleActivity's setContentView, so the layout goes into the content container
        // under the toolbar.
        setContentView(R.layout.maia_core_activity_webview);
        // Clears the default app-name title until the page reports its own.
        setTitleText("");
        initViews();
        initSettings();
        // Has to follow initViews and initSettings, because it uses webView, pbLoading and
        // tvEmptyView and starts loading at once.
        loadData();
    }

    private void initViews() {
        webView= (WebView) findViewById(R.id.webview);
        pbLoading= (ProgressBar) findViewById(R.id.pb_loading);
        tvEmptyView= (TextView) findViewById(R.id.tv_empty_view);
    }

    protected void loadData() {

        //设置进度条
        if (isProgressBarShow) {
            // When the flag is false, none of the clients below are set, so there are no
            // page-title updates and no error placeholder.
            pbLoading.setVisibility(View.VISIBLE);

            //set WebChromeClient
            webChromeClient = new MyWebChromeClient(this, webView) {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    // The WebView reports progress on a 0 to 100 scale.
                    pbLoading.setProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Empty titles are ignored, so the toolbar keeps its previous text.
                    if (!TextUtils.isEmpty(title)) {
                        onWebViewTitleChanged(view, view.getTitle());
                    }
                }
            };
            webView.setWebChromeClient(webChromeClient);

            //set WebViewClient
            WebView webViewTmp = webView;
            NBSWebViewClient webViewClient = new NBSWebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Shows the bar again for every navigation, including retries started from the
                    // placeholder.
                    pbLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pbLoading.setVisibility(View.GONE);
                    // No main-frame error was recorded during this load, so the page is shown and
                    // the placeholder hidden.
                    if (!isError) {
                        isSuccess = true;
                        pbLoading.setVisibility(View.GONE);
                        tvEmptyView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        // Reset here so that a later successful retry reveals the page.
                        isError = false;
                        pbLoading.setVisibility(View.GONE);
                        tvEmptyView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // API 23及以上由下面的重载处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 on, the request-based overload below reports the error and
                        // filters it to main-frame loads, so this path stops here.
                        return;
                    }
                    showLoadUrlErrorHint(view, failingUrl);

                }

                @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only main-frame failures switch to the placeholder; a failed image, script
                    // or frame leaves the page visible.
                    if (request.isForMainFrame()) {
                        showLoadUrlErrorHint(view, request.getUrl().toString());
                    }
                }
            };

            if (!(webViewTmp instanceof WebView)) {
                webViewTmp.setWebViewClient(webViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient((WebView) webViewTmp, webViewClient);
            }

        }

        // A non-empty path wins; otherwise the HTML from getHtmlPageData is loaded with an empty
        // base URL. For example, CommonWebviewActivity with a null url gets true from
        // TextUtils.isEmpty and loads the empty string that the default getHtmlPageData returns.
        if (!TextUtils.isEmpty(getLocalPagePath())) {
            webView.loadUrl(getLocalPagePath());
        } else {
            webView.loadDataWithBaseURL("", getHtmlPageData(), "text/html", "utf-8", "");
        }
    }


    /**
     * 设置是否显示进度条；默认显示
     *
     * @param showProgress 是否显示进度条
     */
    public void setProgressBarShow(boolean showProgress) {
        this.isProgressBarShow = showProgress;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 获取要加载的页面路径；为空时加载getHtmlPageData()的内容
     */
    protected String getLocalPagePath() {
        return "";
    }

    /**
     * 获取本地自定义的html的字符串
     */
    protected String getHtmlPageData() {
        return "";
    }

    public void initSettings() {
        WebSettings settings = webView.getSettings();
        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);

        // With both settings the page's viewport width is honoured and the page is zoomed out to
        // fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTPS pages may load some HTTP subresources in this mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    protected abstract String getActivityTitle();

    /**
     * 在UI主线程回调，WebView当前的页面标题
     *
     * @param title 页面标题
     */
    protected abstract void onWebViewTitleChanged(WebView view, String title);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the chrome client created in loadData.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    private void doBack() {
        // Goes back through the WebView's history first; the activity closes only once there is no
        // page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 加载失败提示
     *
     * @param view       内置参数
     * @param failingUrl 加载失败，用于点击重试（再loadUrl一次）
     */
    private void showLoadUrlErrorHint(WebView view, final String failingUrl) {
        // Flags the error so the next onPageFinished keeps the placeholder up instead of revealing
        // the WebView.
        isError = true;
        isSuccess = false;
        tvEmptyView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        tvEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                tvEmptyView.setVisibility(View.GONE);
                // Retries the exact URL that failed, which may differ from the first page after
                // in-page navigation.
                webView.loadUrl(failingUrl);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                tvEmptyView.setVisibility(View.GONE);
                webView.loadUrl(failingUrl);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
