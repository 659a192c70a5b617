/*
 * Shows the web page whose URL is passed as an intent extra through launch() in a WebView.
 * onCreate configures the WebView settings, appends an app-identity suffix to the user agent,
 * turns on cookies, and installs a client that closes the activity when the page navigates to the
 * back URL. Every other URL loads normally. Lifecycle overrides surround their super calls with
 * trace instrumentation calls.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.ui.activity.BaseActivity;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class PrivacyPolicyActivity extends BaseActivity {


    /**
     * Extra key shared by launch, which writes the URL, and onCreate, which reads it.
     */
    private static final String URL = "url";
    public NBSTraceUnit _nbs_trace;

    /**
     * 启动
     *
     * @param context
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (!(context instanceof Activity)) {
            //在非Activity中启动activity，需要添加New task flag
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The page URL travels as this extra and is read back in onCreate.
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after loadUrl, so the trace covers the
        // whole setup.
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        StatusBarColor.setStatusBarColor(this, R.drawable.stat_bar_color, false);
        // An activity started without launch has no such extra and gets null here.
        String url = getIntent().getStringExtra(URL);
        LogUtils.e(url);

        WebView webView = (WebView) findViewById(R.id.activity_privacy_policy_web_view);
        //是否垂直滚动
        webView.setVerticalScrollBarEnabled(false);
        //是否水平滚动
        webView.setHorizontalScrollBarEnabled(false);
        //支持js脚本
        webView.getSettings().setJavaScriptEnabled(true);
        //禁用或者启用访问本地文件
        webView.getSettings().setAllowFileAccess(false);
        //是否保存表单数据
        webView.getSettings().setSaveFormData(true);
        //储存的密码数据会被明文保存在 mDataBase单例中 存在安全问题
        webView.getSettings().setSavePassword(false);
        //启用或者禁用 WebView中缓存API的支持
        webView.getSettings().setAppCacheEnabled(true);
        //是否使用宽视口
        webView.getSettings().setUseWideViewPort(true);
        //是否支持web页面概览模式
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置WebView是否支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置是否使用WebView本身提供的缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        //是否在WebView内如果通过某个控件引发了缩放时，决定是否显示放大缩小的控件
        webView.getSettings().setDisplayZoomControls(false);
        //是否支持DOM存储API
        webView.getSettings().setDomStorageEnabled(true);
        //加载网页是否图片
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setGeolocationEnabled(true);

        // 设置scrollbar覆盖在内容上
        webView.setVerticalScrollbarOverlay(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = "&MAIAWebKit_android_" + packageInfo.packageName + "_" + packageInfo.versionName + "_" + packageInfo.versionCode;
            addUserAgentString(webView, appVersion + "_Default_3.2.2.8");
        } catch (PackageManager.NameNotFoundException e1) {
            com.calsalia.app.maia.base.util.LogUtils.e(e1);
        }


        // 混合内容使用兼容模式
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Cookie settings are applied only from Lollipop on, the same gate as the third-party
            // cookie call.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().acceptThirdPartyCookies(webView);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Returns true for the back URL after finish() has been called; the WebView loads every
        // other URL itself.
        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtils.e(url);
                WebViewUtils.creatMessage(url);

                //判断url是否为返回上页面的
                if (url.contains("longfor://navigation/back")) {
                    // The check uses contains, so the back marker anywhere in the URL, including
                    // its query, closes the screen.
                    finish();
                    return true;
                } else {
                    url.contains("longfor://bundle/device");
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        };
        if (webView instanceof WebView) {
            // The client is installed through the instrumentation helper so page loads are traced.
            NBSWebLoadInstrument.setWebViewClient((WebView) webView, webViewClient);
        } else {
            webView.setWebViewClient(webViewClient);
        }


        // The page loads only after the client is set, so the back URL is caught even on the first
        // navigations.
        webView.loadUrl(url);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * 浏览器UA增加自定义的后缀
     *
     * @param selfAgent
     */
    public void addUserAgentString(WebView webView, String selfAgent) {
        // An empty suffix leaves the user agent untouched.
        if (StringUtils.isEmpty(selfAgent)) {
            return;
        }

        // The suffix is appended to the current user agent after a space, or used alone if the
        // current one is empty.
        String userAgent = webView.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(selfAgent);
        } else {
            webView.getSettings().setUserAgentString(userAgent + " " + selfAgent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start each report a begin or start before their super call and an
        // end after it.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop, with no matching end call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
