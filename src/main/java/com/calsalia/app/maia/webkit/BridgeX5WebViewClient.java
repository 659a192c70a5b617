/*
 * Tencent X5 WebViewClient that feeds page loads, errors, HTTP auth challenges and navigations
 * into the host's bridge and page-event machinery. An instance from create() must receive init
 * before the web view uses it, because its callbacks read the activity, fragment, progress
 * listener and flags stored there. Page start, finish and error callbacks update the WebLoadInfo
 * tag attached to the web view, post PageMessage events on EventBus and forward to IPageProgress.
 * Navigations pass through dealUrlMsg, which tries the bridge protocol, then payment handlers,
 * then phone, SMS and third-party app schemes, and consumes the load when any of them claims the
 * URL. Resource requests may be answered locally by BridgeUtil before falling back to the default
 * loader.
 */
package com.calsalia.app.maia.webkit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

public class BridgeX5WebViewClient extends WebViewClient implements IMaiaWebViewClient {
    private static final String OPTIONS = "OPTIONS";
    private IMaiaWebView maiaWebView;
    private FragmentActivity act;
    private IPageProgress pageProgress;
    private IFastAppCallback fastAppCallback;
    /**
     * Gates all handling in onReceivedHttpError; when false the status code stays -1, so neither
     * page errors nor the 401 unauthorized path are triggered by HTTP errors.
     */
    private boolean dealHttpError;
    private WebKitConfig webKitConfig;
    private boolean isCusCors;
    private boolean isFileScheme;
    /**
     * Last bridge message parsed by dealUrlMsg, held in a field so the detect adapter built there
     * reads it.
     */
    private Message message;
    private boolean isInjectLoginJs;
    private boolean interceptUnauth;
    private Fragment fragment;

    /**
     * Returns an unconfigured client; init must be called before it is attached, otherwise the
     * fields its callbacks read are still null.
     */
    public static BridgeX5WebViewClient create() {
        return new BridgeX5WebViewClient();
    }

    @Override
    public void init(IMaiaWebView maiaWebView, FragmentActivity act, Fragment fragment, IPageProgress pageProgress, IFastAppCallback fastAppCallback, boolean dealHttpError, boolean isCusCors, boolean isFileScheme, boolean isInjectLoginJs) {
        this.maiaWebView = maiaWebView;
        this.act = act;
        this.pageProgress = pageProgress;
        this.fastAppCallback = fastAppCallback;
        this.dealHttpError = dealHttpError;
        // The shared WebKitConfig is read once here, and interceptUnauth is copied from it below,
        // so later config changes are not seen by this client.
        webKitConfig = BridgeManager.getInstance().getWebKitConfig();
        this.isCusCors = isCusCors;
        this.isFileScheme = isFileScheme;
        this.isInjectLoginJs = isInjectLoginJs;
        this.interceptUnauth = BridgeManager.getInstance().getWebKitConfig().interceptUnauth;
        this.fragment = fragment;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        httpAuth(view, handler, host, realm);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // This overload intercepts only on Lollipop and later, the opposite gate to the String
        // overload, so on any device only one of the two can answer with a local response.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // BridgeUtil decides whether the URL can be served locally, with isFileScheme passed
            // through; a null result means the default loader handles it.
            WebResourceResponse resourceResponse = BridgeUtil.getInterceptX5WebResourceResponse(webView.getContext(), request.getUrl(), isFileScheme);
            // Every request is logged as WebResourceRequest|redirect|url|method|headers-as-JSON,
            // with the redirect flag only on N and later, whether or not it was intercepted.
            StringBuilder sb = new StringBuilder();
            sb.append("WebResourceRequest");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sb.append("|" + request.isRedirect());
            }
            sb.append("|")
                .append(request.getUrl())
                .append("|")
                .append(request.getMethod())
                .append("|")
                .append(JSON.toJSONString(request.getRequestHeaders()));
            LogUtils.d(sb.toString());
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }

        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.d(url);
            WebResourceResponse resourceResponse = BridgeUtil.getInterceptX5WebResourceResponse(webView.getContext(), Uri.parse(url), isFileScheme);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Pre-N devices route navigations through this overload and N and later through the
        // request overload, so each URL goes through dealUrlMsg once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (dealUrlMsg(url)) return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = request.getUrl().toString();
            if (dealUrlMsg(url)) return true;
        }
        return super.shouldOverrideUrlLoading(webView, request);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // doPageStarted runs first so its one-time start event is posted before the url event
        // below.
        doPageStarted(webView, url);
        WebLoadInfo tag = WebViewUtils.getWebViewTag(webView);
        // Every page start, including repeats within one load, clears the tag's error flag and
        // posts a url-type event, unlike the start event that doPageStarted guards with
        // isPageStarted.
        if (tag != null) {
            tag.setError(false);
            String key = tag.getAppkey();
            int progress = tag.getProgress();
            long duration = tag.getDuration();
            long countDown = tag.getStartCountDown();

            IPageListener.PageInfo info = IPageListener.PageInfo.create(key, url, null, progress, tag.getParamExtend(), duration);
            EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.url));
            // A negative countdown leaves the start timer off; zero or more starts it against the
            // activity.
            if (countDown >= 0) {
                tag.startCountDown(act, countDown);
            }
        }
        // The login script is read from assets and injected on each page start while
        // isInjectLoginJs is set.
        if (isInjectLoginJs) {
            String loginJs = FileUtils.readFileFromAssets(act, "maia_inject_js_name_login.js");
            BridgeUtil.callJS(maiaWebView, loginJs);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        doPageFinished(webView, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; no certificate error is ever allowed to proceed here.
        handler.cancel();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        String pageUrl = view.getUrl();

        // Defaults used when the status cannot be read: -1 and a generic failure text, which the
        // pre-Lollipop branch reports as is.
        int statusCode = -1;
        String errorDesc = "网页加载失败";
        if (dealHttpError) {
            String resourceUrl = request.getUrl().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusCode = errorResponse.getStatusCode();
                errorDesc = errorResponse.getReasonPhrase();
                // Only main-frame failures become page errors; subresource failures are logged
                // with a marker and otherwise ignored, though a subresource 401 still reaches the
                // unauthorized check below.
                if (request.isForMainFrame()) {
                    LogUtils.e(statusCode + "|" + pageUrl + "|" + resourceUrl + "|" + errorDesc);
                    if (statusCode == ERROR_UNSUPPORTED_SCHEME) return;
                    if (statusCode == ERROR_UNKNOWN) return;
                    doPageError(view, statusCode, errorDesc, pageUrl, resourceUrl);
                } else {
                    LogUtils.e("非主线程异常忽略|" + statusCode + "|" + pageUrl + "|" + resourceUrl + "|" + errorDesc);
                }
            } else {
                LogUtils.e("-1|" + pageUrl + "|" + pageUrl + "|网页加载失败");
                doPageError(view, statusCode, errorDesc, pageUrl, resourceUrl);
            }
        }

        // Runs after the error handling, so a main-frame 401 both reports a page error and starts
        // login: a registered UnAuthListener receives it, otherwise BridgeUtil opens login.
        // Example: dealHttpError true, main-frame 401 with a tag present gives doPageError with
        // 401, a service event, then onUnAuth(401, pageUrl, reason).
        if(interceptUnauth && 401 == statusCode){
            UnAuthListener unAuthListener = BundleHandlerContainer.getInstance().getUnAuthListener();
            if(unAuthListener != null){
                unAuthListener.onUnAuth(statusCode,pageUrl,errorDesc);
            }else{
                BridgeUtil.goToLogin(act);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String pageUrl = view.getUrl();
        int errorCode = error.getErrorCode();
        String desc = error.getDescription().toString();
        String resourceUrl = request.getUrl().toString();
        // Same main-frame filter as the HTTP path; codes -10 and -1 are logged but not reported,
        // so in this class doPageError's unknown branch is reached from the pre-Lollipop HTTP
        // path, where statusCode stays -1.
        if (request.isForMainFrame()) {
            LogUtils.e(errorCode + "|" + pageUrl + "|" + resourceUrl + "|" + desc);
            if (errorCode == -10) return;
            if (errorCode == -1) return;
            doPageError(view, errorCode, desc, pageUrl, resourceUrl);
        } else {
            LogUtils.e("非主线程异常不处理|" + errorCode + "|" + pageUrl + "|" + resourceUrl + "|" + desc);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String desc, String failingUrl) {
        super.onReceivedError(view, errorCode, desc, failingUrl);
        // 6.0 及以上由 WebResourceRequest 版本处理
        int i = Build.VERSION.SDK_INT;
        if (i >= Build.VERSION_CODES.M) {
            return;
        }
        String pageUrl = view.getUrl();
        LogUtils.e(errorCode + "|" + pageUrl + "|" + failingUrl + "|" + desc);
        if (errorCode == -10) return;
        if (errorCode == -1) return;
        doPageError(view, errorCode, desc, pageUrl, failingUrl);
    }

    /**
     * Forwards the start to IPageProgress, then, once per load as guarded by isPageStarted,
     * releases the tag, gives it the new URL, posts a start event and starts its countdown.
     * Nothing happens when pageProgress is null.
     */
    private void doPageStarted(WebView webView, String url) {
        if (pageProgress != null) {
            if (webView instanceof IMaiaWebView) {
                pageProgress.onPageStarted((IMaiaWebView) webView, url);
            }
            WebLoadInfo tag = WebViewUtils.getWebViewTag(webView);
            if (tag != null && !tag.isPageStarted()) {
                tag.release();
                tag.setUrl(url);
                tag.setPageStarted(true);
                String key = tag.getAppkey();
                int progress = tag.getProgress();
                long duration = tag.getDuration();
                long countDown = tag.getStartCountDown();

                IPageListener.PageInfo info = IPageListener.PageInfo.create(key, url, null, progress, tag.getParamExtend(), duration);
                EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.start));
                if (countDown >= 0) {
                    tag.startCountDown(act, countDown);
                }
            }
        }
    }

    /**
     * Reports the finish to IPageProgress, posts a finished event with the tag's current progress
     * and duration, then releases the tag; skipped entirely when pageProgress is null.
     */
    private void doPageFinished(WebView webView, String url) {
        if (pageProgress != null) {
            if (webView instanceof IMaiaWebView) {
                pageProgress.onPageFinished((IMaiaWebView) webView, url);
            }
            WebLoadInfo tag = WebViewUtils.getWebViewTag(webView);
            if (tag != null) {
                String key = tag.getAppkey();
                int progress = tag.getProgress();
                long duration = tag.getDuration();

                IPageListener.PageInfo info = IPageListener.PageInfo.create(key, url, null, progress, tag.getParamExtend(), duration);
                EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.finished));
                tag.release();
            }
        }
    }

    /**
     * Marks the tag as errored, posts a delayed error event classified by code, tells
     * IPageProgress, then releases the tag; after logging it returns early when pageProgress or
     * the tag is null.
     */
    private void doPageError(WebView webView, int errorCode, String desc, String pageUrl, String resourceUrl) {
        LogUtils.e(errorCode + "|" + desc + "|" + pageUrl + "|" + resourceUrl);
        if (pageProgress == null) return;
        WebLoadInfo tag = WebViewUtils.getWebViewTag(webView);
        if (tag == null) return;
        tag.setError(true);

        IPageListener.PageInfo info = IPageListener.PageInfo.create(tag.getAppkey(), pageUrl, resourceUrl, tag.getProgress(), tag.getDuration(), tag.getParamExtend(), errorCode);
        // Classification: -8 gives timeout, -1 unknown, any other negative lost, 400 and above
        // service; codes 0 to 399 post no event but still reach onPageError. Example: a main-frame
        // 503 posts service, error -2 posts lost.
        if (errorCode < 0) {
            if (errorCode == -8) {
                EventBusUtils.postDelayed(PageMessage.create(info, PageMessage.Type.error, PageMessage.ErrorType.timeout));
            } else if (errorCode != -1) {
                EventBusUtils.postDelayed(PageMessage.create(info, PageMessage.Type.error, PageMessage.ErrorType.lost));
            } else {
                EventBusUtils.postDelayed(PageMessage.create(info, PageMessage.Type.error, PageMessage.ErrorType.unknown));
            }
        } else if (errorCode >= 400) {
            EventBusUtils.postDelayed(PageMessage.create(info, PageMessage.Type.error, PageMessage.ErrorType.service));
        }

        if (webView instanceof IMaiaWebView) {
            pageProgress.onPageError((IMaiaWebView) webView, errorCode, desc, pageUrl, resourceUrl);
        }
        tag.release();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
    }

    /**
     * Resolves an auth challenge in order: stored credentials for host and realm when the handler
     * allows them and exactly two values come back, else a prompt while the activity is not
     * finishing, else cancel.
     */
    private void httpAuth(WebView view, final HttpAuthHandler handler, final String host, final String realm) {

        String userName = null;
        String userPass = null;

        if (handler.useHttpAuthUsernamePassword() && view != null) {
            String[] upwd = view.getHttpAuthUsernamePassword(host, realm);
            if (upwd != null && upwd.length == 2) {
                userName = upwd[0];
                userPass = upwd[1];
            }
        }
        if (userName != null && userPass != null) {
            handler.proceed(userName, userPass);
        } else if (isActive()) {
            showHttpAuthentication(view, handler, host, realm);
        } else {
            handler.cancel();
        }

    }

    /**
     * Depends on act from init; a finishing activity cannot host the prompt dialog.
     */
    private boolean isActive() {
        return !act.isFinishing();
    }

    /**
     * Builds a two-field prompt; the dialog is not cancelable, so the handler is answered only
     * through its two buttons.
     */
    private void showHttpAuthentication(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        final EditText userEdit = new EditText(act);
        userEdit.setHint("用户名");
        final EditText passEdit = new EditText(act);
        passEdit.setHint("密码");
        // Combining the text class with the password variation masks the typed characters.
        passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(userEdit);
        linearLayout.addView(passEdit);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act)
            .setTitle("HttpAuth")
            .setView(linearLayout)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = userEdit.getText().toString();
                    String pword = passEdit.getText().toString();
                    // Whatever was typed is sent, empty strings included; the fields are not
                    // checked.
                    handler.proceed(name, pword);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    dialog.dismiss();
                    view.stopLoading();
                }
            });

        if (view != null) {
            alertDialog.show();
        }
    }

    @Override
    public boolean onReloadByNewIntent(Intent intent) {
        return true;
    }

    @Override
    public void release() {
        if (maiaWebView instanceof View) {
            View webView = (View) maiaWebView;
            WebLoadInfo tag = WebViewUtils.getWebViewTag(webView);
            if (tag != null) {
                tag.release();
            }
        }
    }

    /**
     * Prefix matches are case-sensitive. A matching URL is consumed, returning true, even when
     * launching its app throws, so the WebView never loads a tel:, sms:, weixin: or alipays: URL
     * itself.
     */
    private boolean dealH5Scheme(String url) {
        if (url.startsWith("tel:")) {
            try {
                act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return true;
        }
        if (url.startsWith("sms:")) {
            try {
                act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return true;
        }
        if (url.startsWith("weixin:")) {
            try {
                // 微信
                BridgeUtil.awakenThirdApp(act, url);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return true;
        }

        if (url.startsWith("alipays:")) {
            try {
                // 支付宝
                BridgeUtil.awakenThirdApp(act, url);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Decides whether a navigation is consumed, trying handlers in a fixed order: bridge protocol,
     * WeChat pay, Alipay, then H5 schemes; the first that accepts wins, and false lets the WebView
     * load the URL.
     */
    private boolean dealUrlMsg(String url) {
        LogUtils.d(url + "|" + EncodeUtils.urlDecode(url));
        // Statistics are recorded for every navigation from a JsBridgeFragment, before it is known
        // whether the URL is a bridge call.
        if (fragment instanceof JsBridgeFragment) {
            JsBridgeFragment jsBridgeFragment = (JsBridgeFragment) fragment;
            MiniAppStatistics.miniAppJSBridge(jsBridgeFragment.getAppkey(), jsBridgeFragment.getWebType(), jsBridgeFragment.getSourcePath(), jsBridgeFragment.getStartSource(), jsBridgeFragment.getUrl());
        }
        // A parse or dispatch exception is logged and not rethrown, so the URL still gets the
        // payment and scheme checks below.
        try {
            message = WebViewUtils.creatMessage(url);
            if (BridgeUtil.supportProtocol(act, fastAppCallback, webKitConfig, message)) {
                // The provider calls back with the concrete web view type behind maiaWebView; both
                // branches handle the message and then send its callback.
                MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                    @Override
                    public void onDetect(BridgeWebView detect) {
                        detect.handlderMessage(message);
                        detect.callbackMessage(message);
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webview) {
                        webview.handlderMessage(message);
                        webview.callbackMessage(message);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        // 微信支付
        if (BridgeUtil.dealWeiXinPay(act, url)) return true;

        // 支付宝支付
        if (BridgeUtil.dealAliPay(act, maiaWebView, url)) return true;

        // 统一处理有H5协议的scheme
        if(dealH5Scheme(url)) return true;

        return false;
    }
}
