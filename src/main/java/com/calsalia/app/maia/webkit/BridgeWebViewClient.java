/*
 * Drives a WebView's page life cycle for the bridge layer. Registered request interceptors get to
 * answer resource loads first, and CORS preflight requests are answered locally on some API
 * levels. Navigations are routed to bridge messages, payment helpers or device intents before the
 * WebView loads them. Page start, finish and error callbacks update the WebLoadInfo tag stored on
 * the view, forward to an IPageProgress listener and post PageMessage events on the default
 * EventBus. init must run before loading starts, because the callbacks read the fields it sets;
 * HTTP authentication is answered from stored credentials or a dialog on the activity.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.common.webkit.WebResourceContext;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.OptionsAllowResponseUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * WebView client used through the IMaiaWebViewClient interface; create returns an instance whose
 * fields stay null or false until init is called.
 */
public class BridgeWebViewClient extends NBSWebViewClient
        implements IMaiaWebViewClient {
    // define options
    private static final String OPTIONS = "OPTIONS";

    /**
     * Host activity, used as the Context for intents, dialogs, asset reads and login navigation;
     * it must be set by init before any of those paths run.
     */
    private FragmentActivity act;
    /**
     * Only read in dealUrlMsg, where a JsBridgeFragment supplies the statistics fields recorded
     * for each navigation.
     */
    private Fragment fragment;
    /**
     * When null, doPageStarted, doPageFinished and doPageError return early, so the WebLoadInfo
     * tag is not reset and their EventBus events are not posted.
     */
    private IPageProgress pageProgress;
    private IFastAppCallback fastAppCallback;

    private IMaiaWebView maiaWebView;
    /**
     * Last parsed bridge message; the anonymous detect callbacks read this field rather than a
     * local, so it is assigned before detect runs.
     */
    private Message message;

    /**
     * When false, onReceivedHttpError reports no page error and errorCode stays -1, so the 401
     * handling there never fires either.
     */
    private boolean dealHttpError;

    /**
     * Enables the locally built OPTIONS response in shouldInterceptRequest on API 21 to 25.
     */
    private boolean isCusCors;
    /**
     * Passed unchanged into each WebResourceContext built for the interceptors.
     */
    private boolean isFileScheme;
    /**
     * When true, onPageStarted reads a script from assets and runs it in the page on every page
     * start.
     */
    private boolean isInjectLoginJs;

    private WebKitConfig webKitConfig;

    /**
     * Consulted in list order; the first non-null response is returned and later interceptors are
     * not called. A null or empty list skips the chain.
     */
    private List<RequestInterceptor> webResourceInterceptors;

    /**
     * Copied as a boolean from WebKitConfig in init; combined with an HTTP 401 it triggers the
     * unauth listener or the login screen.
     */
    private boolean interceptUnauth;//拦截401

    /**
     * Returns an uninitialised client; call init before attaching it to a WebView.
     */
    public static BridgeWebViewClient create() {
        return new BridgeWebViewClient();
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Delegates to httpAuth, which tries stored credentials before prompting the user.
        httpAuth(view, handler, host, realm);
    }


    /**
     * Stores the collaborators and flags and reads the shared WebKitConfig and interceptor list
     * from their singletons at this moment. interceptUnauth is copied as a value, so later changes
     * to that config field are not seen until init runs again.
     */
    @Override
    public void init(IMaiaWebView maiaWebView, FragmentActivity act, Fragment fragment, IPageProgress pageProgress, IFastAppCallback fastAppCallback,
                     boolean dealHttpError, boolean isCusCors, boolean isFileScheme, boolean isInjectLoginJs) {
        this.maiaWebView = maiaWebView;
        this.act = act;
        this.pageProgress = pageProgress;
        this.fastAppCallback = fastAppCallback;

        this.dealHttpError = dealHttpError;

        webKitConfig = BridgeManager.getInstance().getWebKitConfig();
        this.isCusCors = isCusCors;
        this.isFileScheme = isFileScheme;
        this.isInjectLoginJs = isInjectLoginJs;
        interceptUnauth = BridgeManager.getInstance().getWebKitConfig().interceptUnauth;

        webResourceInterceptors = BundleHandlerContainer.getInstance().getRequestInterceptors();

        this.fragment = fragment;
    }

    /**
     * 拦截请求
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The String overload guards on the opposite API condition, so on any one API level only
        // one of the two overloads runs the interceptor chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = view.getContext();
            Uri uri = request.getUrl();
            String method = request.getMethod();
            Map<String, String> requestHeaders = request.getRequestHeaders();
            boolean isRedirect = false;
            // isRedirect is only available from API 24; on earlier versions it stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isRedirect = request.isRedirect();
            }
            if (webResourceInterceptors != null && !webResourceInterceptors.isEmpty()) {
                // One context object is built per request and shared by every interceptor in the
                // loop.
                WebResourceContext postcard = WebResourceContext.createPostcard(context, view,
                        uri, method, requestHeaders, isRedirect, isFileScheme);

                for (RequestInterceptor intercept : webResourceInterceptors) {
                    WebResourceResponse response = intercept.process(postcard);
                    if (response != null) {
                        return response;
                    }
                }
            }
        }

        LogUtils.d("isCusCors|" + isCusCors);
        //跨域处理
        if (isCusCors && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && request.getMethod().equalsIgnoreCase(OPTIONS)) {
            // On API 21 to 25 an OPTIONS request is answered with a response built from the URL in
            // the view's WebLoadInfo tag. With no tag or an empty URL it falls through to the
            // normal load. For example, on API 23 with isCusCors true, a method of "options" still
            // matches because the comparison ignores case.
            WebLoadInfo tag = WebViewUtils.getWebViewTag(view);
            if (tag != null && StringUtils.isNotEmpty(tag.getUrl()))
                return OptionsAllowResponseUtils.build(tag.getUrl());
        }

        return super.shouldInterceptRequest(view, request);
    }


    /**
     * 拦截请求
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Below API 21 no method or headers are available, so the context gets an empty method, an
        // empty header map and isRedirect false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Context context = view.getContext();
            Uri uri = Uri.parse(url);
            String method = "";
            Map<String, String> requestHeaders = Collections.emptyMap();
            boolean isRedirect = false;

            if (webResourceInterceptors != null && !webResourceInterceptors.isEmpty()) {
                WebResourceContext postcard =
                        WebResourceContext.createPostcard(context, view, uri, method, requestHeaders, isRedirect, isFileScheme);

                for (RequestInterceptor intercept : webResourceInterceptors) {
                    WebResourceResponse response = intercept.process(postcard);
                    if (response != null) {
                        return response;
                    }
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }


    /**
     * 解决Api低版本的问题
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Below API 24 this overload handles navigation, and the request overload guards on the
        // opposite condition, so dealUrlMsg runs once per navigation. Returning true keeps the
        // WebView from loading the URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && dealUrlMsg(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // From API 24 the URL comes from the request object; the result is the same dealUrlMsg
        // decision as in the String overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dealUrlMsg(request.getUrl().toString())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Progress bookkeeping runs first. Then the tag's error flag is cleared for the new load,
        // and a url-type PageMessage is posted on every start, even when doPageStarted returned
        // early.
        super.onPageStarted(view, url, favicon);
        doPageStarted(view, url);
        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if (webLoadInfo != null) {
            webLoadInfo.setError(false);
            String appkey = webLoadInfo.getAppkey();
            int page = webLoadInfo.getProgress();
            long duration = webLoadInfo.getDuration();
            EventBus.getDefault().post(PageMessage.create(IPageListener.PageInfo.create(appkey, url
                    , null, page, webLoadInfo.getParamExtend(), duration), PageMessage.Type.url));
        }

        // The script runs against the maiaWebView stored by init, not the view parameter, and is
        // read from assets again on each page start.
        if (isInjectLoginJs) {
            //注入登录相关的JS
            String loginHookJSContent = FileUtils.readFileFromAssets(act, "maia_inject_js_name_login.js");
            BridgeUtil.callJS(maiaWebView, loginHookJSContent);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // super runs first; doPageFinished then posts the finished event and releases the tag.
        super.onPageFinished(view, url);
        doPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }


    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse webResourceResponse) {

        super.onReceivedHttpError(view, request, webResourceResponse);

        // When the view has error monitoring on and a listener is registered, the listener gets
        // the status code and reason. Without a response object the code is reported as "444" with
        // a fixed message.
        if (view instanceof IMaiaWebView) {
            IMaiaWebView maiaWebView = (IMaiaWebView) view;
            if (maiaWebView.getWebErrorMonitorEnable()) {
                if (BundleHandlerContainer.getInstance().getWebErrorListener() != null) {
                    BundleHandlerContainer.getInstance().getWebErrorListener().onWebClientReceivedError(maiaWebView, request,
                            webResourceResponse != null ? webResourceResponse.getStatusCode() + "" : "444",
                            webResourceResponse != null ? webResourceResponse.getReasonPhrase() : "no error message");
                }
            }
        }

        // errorCode and uploadMsg keep these defaults unless the API 21 branch fills them from the
        // response.
        String curUrl = view.getUrl();
        String uploadMsg = "网页加载失败";
        int errorCode = -1;
        if (dealHttpError) {
            String failUrl = request.getUrl().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                errorCode = webResourceResponse.getStatusCode();
                uploadMsg = webResourceResponse.getReasonPhrase();
                // Only main-frame failures become page errors; failed subresource requests are
                // only logged.
                if (request.isForMainFrame()) {
                    LogUtils.e(errorCode + "|" + curUrl + "|" + failUrl + "|" + uploadMsg);
                    // Codes equal to ERROR_UNSUPPORTED_SCHEME or ERROR_UNKNOWN are only logged;
                    // any other code goes to doPageError, which sorts it by sign and range.
                    if (errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_UNKNOWN) {

                    } else {
                        doPageError(view, errorCode, uploadMsg, curUrl, failUrl);
                    }
                } else {
                    //非主框架请求的错误只记录日志
                    LogUtils.e("非主线程异常忽略|" + errorCode + "|" + curUrl + "|" + failUrl + "|" + uploadMsg);
                }
            } else {
                // Below API 21 no status is read, so the failure is reported as ERROR_UNKNOWN
                // against the request URL.
                LogUtils.e("-1|" + curUrl + "|" + curUrl + "|" + uploadMsg);
                doPageError(view, ERROR_UNKNOWN, uploadMsg, curUrl, failUrl);
            }
        }

        // Uses the errorCode set above, so this only fires when dealHttpError is on and the API is
        // 21 or later. A registered UnAuthListener takes precedence over the default login
        // navigation.
        if (interceptUnauth && errorCode == 401) {
            UnAuthListener unAuthListener = BundleHandlerContainer.getInstance().getUnAuthListener();
            if (unAuthListener != null) {
                unAuthListener.onUnAuth(errorCode, curUrl, uploadMsg);
            } else {
                BridgeUtil.goToLogin(act);
            }
        }
    }


    /**
     * 对于网关错误的范围或者失败过滤的部分    <br/>
     * {@link BridgeWebViewClient#onReceivedError(WebView, WebResourceRequest, WebResourceError)} <br/>
     * {@link BridgeWebViewClient#onReceivedError(WebView, int, String, String)}  <br/>
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Error-listener reporting works as in onReceivedHttpError, but with the WebResourceError
        // code and description.
        super.onReceivedError(view, request, error);
        if (view instanceof IMaiaWebView) {
            IMaiaWebView maiaWebView = (IMaiaWebView) view;
            if (maiaWebView.getWebErrorMonitorEnable()) {
                if (BundleHandlerContainer.getInstance().getWebErrorListener() != null) {
                    BundleHandlerContainer.getInstance().getWebErrorListener().onWebClientReceivedError(maiaWebView, request,
                            error != null ? error.getErrorCode() + "" : "444",
                            error != null && error.getDescription() != null ? error.getDescription().toString() : "no error message");
                }
            }
        }

        // The WebViewClient ERROR_ constants are negative, so every failure that passes the filter
        // below lands in the negative-code branch of doPageError.
        String curUrl = view.getUrl();
        int errorCode = error.getErrorCode();
        String uploadMsg = error.getDescription().toString();
        String failUrl = request.getUrl().toString();
        if (request.isForMainFrame()) {
            LogUtils.e(errorCode + "|" + curUrl + "|" + failUrl + "|" + uploadMsg);

            if (errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_UNKNOWN) {

            } else {
                doPageError(view, errorCode, uploadMsg, curUrl, failUrl);
            }
        } else {
            //非主框架请求的错误只记录日志
            LogUtils.e("非主线程异常不处理|" + errorCode + "|" + curUrl + "|" + failUrl + "|" + uploadMsg);
        }
    }

    /**
     * 对于网关错误的范围或者失败过滤的部分    <br/>
     * {@link BridgeWebViewClient#onReceivedError(WebView, WebResourceRequest, WebResourceError)} <br/>
     * {@link BridgeWebViewClient#onReceivedError(WebView, int, String, String)}  <br/>
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From API 23 the request-based overload handles errors, so this overload returns right
        // after super and only one of the two handles a failure on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        String uploadMsg = description;
        String curUrl = view.getUrl();
        String failUrl = failingUrl;
        LogUtils.e(errorCode + "|" + curUrl + "|" + failUrl + "|" + uploadMsg);

        // Unlike the request overload there is no main-frame check here: every failure except the
        // two skipped codes is reported.
        if (errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_UNKNOWN) {

        } else {
            doPageError(view, errorCode, uploadMsg, curUrl, failUrl);
        }
    }

    //------------------------分割线---------------Page View Callback---------------------------

    private void doPageStarted(WebView view, String url) {
        // pageProgress is told about every call. The tag reset, start event and countdown only run
        // when the tag's started flag is false, and this method then sets that flag to true.
        if (pageProgress == null) {
            return;
        }

        if (view instanceof IMaiaWebView) {
            pageProgress.onPageStarted((IMaiaWebView) view, url);
        }

        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if (webLoadInfo == null || webLoadInfo.isPageStarted()) {
            return;
        }

        //清理标志
        webLoadInfo.release();
        webLoadInfo.setUrl(url);

        webLoadInfo.setPageStarted(true);
        String appkey = webLoadInfo.getAppkey();
        int page = webLoadInfo.getProgress();
        long duration = webLoadInfo.getDuration();
        long startCountDown = webLoadInfo.getStartCountDown();
        EventBus.getDefault().post(PageMessage.create(IPageListener.PageInfo.create(appkey, url
                , null, page, webLoadInfo.getParamExtend(), duration), PageMessage.Type.start));

        // A negative value skips the countdown; zero or more starts it on the activity with that
        // value.
        if (startCountDown >= 0) {
            webLoadInfo.startCountDown(act, startCountDown);
        }
    }

    private void doPageFinished(WebView view, String url) {
        // The finished event carries the tag's current progress and duration, and release is
        // called on the tag only after those values are read.
        if (pageProgress == null) {
            return;
        }

        if (view instanceof IMaiaWebView) {
            pageProgress.onPageFinished((IMaiaWebView) view, url);
        }

        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if (webLoadInfo == null) {
            return;
        }

        String appkey = webLoadInfo.getAppkey();
        int page = webLoadInfo.getProgress();
        long duration = webLoadInfo.getDuration();
        EventBus.getDefault().post(PageMessage.create(IPageListener.PageInfo.create(appkey, url
                , null, page, webLoadInfo.getParamExtend(), duration), PageMessage.Type.finished));

        webLoadInfo.release();
    }

    private void doPageError(WebView view, int errorCode, String uploadMsg, String url, String failingUrl) {
        // The error is logged even when nothing else is set up; without pageProgress or a tag the
        // method stops after logging.
        LogUtils.e(errorCode + "|" + uploadMsg + "|" + url + "|" + failingUrl);

        if (pageProgress == null) {
            return;
        }

        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if (webLoadInfo == null) {
            return;
        }

        // Marks the load as failed; onPageStarted clears this flag on the next load.
        webLoadInfo.setError(true);
        String appkey = webLoadInfo.getAppkey();
        IPageListener.PageInfo page =
                IPageListener.PageInfo.create(appkey, url, failingUrl, webLoadInfo.getProgress(), webLoadInfo.getDuration(), webLoadInfo.getParamExtend(), errorCode);
        // Negative codes are WebView client errors: ERROR_UNKNOWN maps to unknown, ERROR_TIMEOUT
        // to timeout and any other negative code to lost. Codes of 400 or more map to service.
        // Codes from 0 to 399 post no event and make no monitor call, but still reach
        // pageProgress. For example, -2 gives lost, 503 gives service and 302 gives neither.
        if (errorCode < 0) {
            switch (errorCode) {
                case ERROR_UNKNOWN:
                    // Each case posts the event delayed through EventBusUtils and sends the same
                    // error type, the code and a "message|failingUrl" text to the monitor.
                    EventBusUtils.postDelayed(PageMessage.create(page, PageMessage.Type.error, PageMessage.ErrorType.unknown));

                    //执行网络监控
                    WebkitSharp.maiaWKMonitor(appkey, url, String.valueOf(PageMessage.ErrorType.unknown.getType()), errorCode,
                            uploadMsg + "|" + failingUrl);
                    break;
                case ERROR_TIMEOUT:
                    EventBusUtils.postDelayed(PageMessage.create(page, PageMessage.Type.error, PageMessage.ErrorType.timeout));

                    //执行网络监控
                    WebkitSharp.maiaWKMonitor(appkey, url, String.valueOf(PageMessage.ErrorType.timeout.getType()), errorCode,
                            uploadMsg + "|" + failingUrl);
                    break;
                default:
                    EventBusUtils.postDelayed(PageMessage.create(page, PageMessage.Type.error, PageMessage.ErrorType.lost));

                    //执行网络监控
                    WebkitSharp.maiaWKMonitor(appkey, url, String.valueOf(PageMessage.ErrorType.lost.getType()), errorCode,
                            uploadMsg + "|" + failingUrl);
                    break;
            }
        } else if (errorCode >= 400) {
            EventBusUtils.postDelayed(PageMessage.create(page, PageMessage.Type.error, PageMessage.ErrorType.service));

            //执行网络监控
            WebkitSharp.maiaWKMonitor(appkey, url, String.valueOf(PageMessage.ErrorType.service.getType()), errorCode,
                    uploadMsg + "|" + failingUrl);
        }

        // pageProgress hears of every error that gets this far, whatever the code. The tag is
        // released last, after its values went into the page info.
        if (view instanceof IMaiaWebView) {
            pageProgress.onPageError((IMaiaWebView) view, errorCode, uploadMsg, url, failingUrl);
        }

        webLoadInfo.release();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    //----------------------------分割线---------------------------httpAuth----------------------------------------------


    private void httpAuth(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Stored credentials are only looked up when the handler allows reuse, and a pair is used
        // only if the WebView returns exactly two entries and both are non-null. Otherwise a
        // dialog is shown while the activity is not finishing; if it is finishing, the request is
        // cancelled.
        final boolean canAuth = handler.useHttpAuthUsernamePassword();

        String username = null;
        String password = null;

        if (canAuth && view != null) {
            String[] result = view.getHttpAuthUsernamePassword(host, realm);
            if (result != null && result.length == 2) {
                username = result[0];
                password = result[1];
            }
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            if (isActive()) {
                showHttpAuthentication(view, handler, host, realm);
            } else {
                handler.cancel();
            }
        }
    }

    /**
     * Only checks isFinishing, so act must be non-null when this runs.
     */
    private boolean isActive() {
        return !act.isFinishing();
    }

    /**
     * Builds a two-field form in code inside a non-cancelable dialog, so the user can only answer
     * the handler through its two buttons.
     */
    private void showHttpAuthentication(final WebView view, final HttpAuthHandler handler,
                                        String host, String realm) {
        final EditText usernameInput = new EditText(act);
        usernameInput.setHint("用户名");
        final EditText passwordInput = new EditText(act);
        passwordInput.setHint("密码");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(usernameInput);
        ll.addView(passwordInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle("HttpAuth")
                .setView(ll)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Field contents are passed as typed; empty fields go through as
                                // empty strings.
                                handler.proceed(usernameInput.getText().toString(),
                                        passwordInput.getText().toString());
                                dialog.dismiss();

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The handler is cancelled before the page load is stopped.
                                handler.cancel();
                                dialog.dismiss();
                                view.stopLoading();
                            }
                        });
        // The cancel button calls view.stopLoading, and the dialog is only shown when the view
        // exists.
        if (view != null) {
            builder.show();
        }
    }


    @Override
    public void release() {
        // Releases only the tag of the stored maiaWebView, and only when that object is a View;
        // the client's own fields are kept.
        if (maiaWebView instanceof View) {
            WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag((View) maiaWebView);
            if (webLoadInfo != null) {
                webLoadInfo.release();
            }
        }
    }


    /**
     * Matches by prefix: tel: opens the dialer, sms: opens a compose screen, and the listed app
     * schemes go to BridgeUtil.awakenThirdApp. A matched URL returns true even if launching
     * throws, so the WebView never loads it. Any other URL returns false.
     */
    private boolean dealH5Scheme(String url) {
        if (url.startsWith("tel:")) {
            try {
                act.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            } catch (Exception ex) {
                LogUtils.e(ex);
            }
            return true;
        } else if (url.startsWith("sms:")) {
            try {
                act.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
            } catch (Exception ex) {
                LogUtils.e(ex);
            }
            return true;
        } else if (url.startsWith("weixin:") || url.startsWith("alipays:")
                || url.startsWith("androidamap:") || url.startsWith("baidumap:")
                || url.startsWith("qqmap:")) {
            try {
                BridgeUtil.awakenThirdApp(act, url);
            } catch (Exception ex) {
                LogUtils.e(ex);
            }
            return true;
        }
        return false;
    }


    /**
     * Runs the checks in a fixed order and stops at the first that claims the URL: bridge
     * protocol, then the two payment helpers, then dealH5Scheme. If parsing or dispatching a
     * bridge message throws, the error is logged and the later checks still run.
     */
    private boolean dealUrlMsg(String url) {
        LogUtils.d(url + "|" + EncodeUtils.urlDecode(url));

        try {
            // Kept in a field so the anonymous detect callbacks can read it; each call overwrites
            // the previous message.
            message = WebViewUtils.creatMessage(url);

            if (fragment instanceof JsBridgeFragment) {
                JsBridgeFragment jsBridgeFragment = ((JsBridgeFragment) fragment);
                MiniAppStatistics.miniAppJSBridge(jsBridgeFragment.getAppkey(), jsBridgeFragment.getWebType(), "1", jsBridgeFragment.getStartSource(),
                        message.getProtocol() + "://" + message.getHost() + message.getPath());
            }

            //如果是Maia协议 优先处理并消费
            if (BridgeUtil.supportProtocol(act, fastAppCallback, webKitConfig, message)) {
                // Both onDetect variants handle the message first and then call back with it, in
                // that order.
                MaiaWebViewProvider.getInstance().detect(maiaWebView,
                        new MaiaWebViewProvider.DetectInterceptAdapter() {
                            @Override
                            public void onDetect(BridgeWebView webView) {
                                webView.handlderMessage(BridgeWebViewClient.this.message);
                                webView.callbackMessage(BridgeWebViewClient.this.message);
                            }

                            @Override
                            public void onDetect(BridgeX5WebView webView) {
                                webView.handlderMessage(BridgeWebViewClient.this.message);
                                webView.callbackMessage(BridgeWebViewClient.this.message);
                            }
                        });
                return true;
            }
        } catch (Exception ex) {
            LogUtils.e(ex);
        }

        //微信支付等另外处理
        if (BridgeUtil.dealWeiXinPay(act, url)) {
            return true;
        }

        //是否处理了支付宝
        if (BridgeUtil.dealAliPay(act, maiaWebView, url)) {
            return true;
        }

        //处理H5第三方功能协议
        if (dealH5Scheme(url)) {
            return true;
        }


        return false;
    }


    /**
     * Returns true for any intent, without reading it or touching the WebView.
     */
    @Override
    public boolean onReloadByNewIntent(Intent newIntent) {
        return true;
    }

}
