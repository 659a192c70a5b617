/*
 * Shared static helpers that the bridge's activities, web view clients and handlers call; the
 * class is never instantiated. Replies funnel through requestJsMethod, which builds the script and
 * passes it to callJS for the web page or to evaluateInQuickJs for a mini app's logic layer, and
 * both run their work on the main thread. Handler registration has an order: an opening page takes
 * its one-shot handlers and JS interfaces from BundleHandlerContainer, which empties them, while
 * the global ones stay, and appHandlers feeds both kinds to the start, stop and unregister calls.
 * The static picker limits are the only mutable state here and are shared by every page in the
 * process.
 */
package com.calsalia.app.maia.webkit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BridgeX5WebChromeClient;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.BridgeX5WebViewClient;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.IRegisterListener;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.directory.DirectoryType;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.download.AppVersionCompatUtils;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJS;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The JS bridge's shared helpers: replies to the page (a call's callback, or a script), which URLs are
 * bridge calls, handler and JS-interface registration on a page's web view, client choice, local
 * resources for offline and mini-app pages and photo paths, the pickers, and page orientation.
 * <p>
 * A reply is {@code javascript:<callback>('<json>')}, the JSON holding the data's entries with
 * "status" and "message"; a callback that already starts with "javascript:" is run as it is. A call
 * that came from a mini app's QuickJS logic layer is answered there.
 */
public class BridgeUtil {

    /**
     * callJS runs a script that starts with this prefix unchanged, and requestJsMethod passes such
     * a callback through without wrapping it in a JSON reply.
     */
    public static final String JAVASCRIPT = "javascript:";

    /**
     * Run when the page has locked the back key and the user goes back.
     */
    public static final String JS_CALLBACK_LOCK_BACK = JAVASCRIPT + "window.__maia__&&__maia__.onBackLocked&&__maia__.onBackLocked()";

    /**
     * The scheme of a photo path handed to pages: {@code iceassets:/<absolute path>}.
     */
    public static final String PHOTO_SCHEME = "iceassets:/";

    /**
     * Upper bound on multi-select pickers until setMaxPicNum changes it; resetMaxPicNum returns to
     * this value.
     */
    private static final int DEFAULT_MAX_PIC_NUM = 9;
    private static final long DEFAULT_MAX_FILE_SIZE = 0;

    /**
     * Static, so a limit set for one page stays in force for every later picker in any page until
     * resetMaxPicNum is called.
     */
    private static int maxPicNum = DEFAULT_MAX_PIC_NUM;
    /**
     * Follows the same pattern: setMaxFileVideoSize stores a value and resetMaxFileSize puts back
     * 0.
     */
    private static long maxFileSize = DEFAULT_MAX_FILE_SIZE;

    /**
     * Private, so the class has no instances and is used only through its static members.
     */
    private BridgeUtil() {
    }

    // ---------------------------------------------------------------- replies

    /**
     * A success reply with no data, or the script itself when it starts with "javascript:".
     */
    public static void requestJsMethod(IMaiaWebView view, String callback, boolean isQuickJs) {
        // No data is given, so the reply JSON holds only "status" ("0") and "message".
        requestJsMethod(view, callback, null, 0, "成功", isQuickJs);
    }

    public static void requestJsMethod(IMaiaWebView view, String callback, Map data, boolean isQuickJs) {
        requestJsMethod(view, callback, data, 0, "成功", isQuickJs);
    }

    public static void requestJsMethod(IMaiaWebView view, String callback, Map data) {
        // This overload has no QuickJs flag and always answers the web page.
        requestJsMethod(view, callback, data, false);
    }

    public static void requestJsMethod(IMaiaWebView view, String callback, Map data, int status, String message) {
        requestJsMethod(view, callback, data, status, message, false);
    }

    public static void requestJsMethod(IMaiaWebView view, String callback, Map data, int status, String message, boolean isQuickJs) {
        // Passes no headers, so the reply has no "header" key.
        requestJsMethod(view, callback, data, null, status, message, isQuickJs);
    }

    /**
     * As above, with the response headers of a network call under "header".
     */
    public static void requestJsMethod(IMaiaWebView view, String callback, Map data, Map headers, int status, String message, boolean isQuickJs) {
        // An empty callback means the caller wants no reply, so nothing is sent.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String js;
        // A ready-made script is run verbatim; the data, status and message are then ignored.
        if (callback.startsWith(JAVASCRIPT)) {
            js = callback;
        } else {
            // LinkedHashMap keeps the data's entries first, then "header", "status" and "message";
            // because the puts come after putAll, a data key named "status" or "message" is
            // overwritten by the reply's own values.
            Map<Object, Object> result = new LinkedHashMap<>();
            if (data != null) {
                result.putAll(data);
            }
            if (headers != null) {
                result.put("header", headers);
            }
            // Sent as text: status 1000 becomes "status":"1000".
            result.put("status", String.valueOf(status));
            result.put("message", message);
            // Example: callback "cb", data {a:1}, status 0 gives
            // javascript:cb('{"a":1,"status":"0","message":"…"}'). The JSON goes through getH5JSON
            // so that it can sit inside the single quotes.
            js = JAVASCRIPT + callback + "('" + getH5JSON(JSON.toJSONString(result)) + "')";
        }
        // The flag picks the target: the mini app's QuickJS logic layer rather than the page's web
        // view.
        if (isQuickJs) {
            evaluateInQuickJs(view, js);
        } else {
            callJS(view, js);
        }
    }

    /**
     * The status reply to the call's own callback (its "callback" parameter).
     */
    public static void jsCallBack(IMaiaWebView view, Message message, TypeStatus status, boolean isQuickJs) {
        // A null status sends nothing, not even an empty reply.
        if (status != null) {
            jsCallBack(view, message, status.status(), status.message(), isQuickJs);
        }
    }

    public static void jsCallBack(IMaiaWebView view, Message message, int status, String msg, boolean isQuickJs) {
        if (message == null) {
            return;
        }
        // The call's whole query map goes back as the data, so the page receives its own
        // parameters, including "callback", together with status and message.
        requestJsMethod(view, message.getQueryMap().get("callback"), message.getQueryMap(), status, msg, isQuickJs);
    }

    public static void jsCallBack(IMaiaWebView view, Message message, TypeStatus status) {
        // The call's origin decides where the answer goes; a null message gives false here, and
        // the inner overload then returns without sending anything.
        jsCallBack(view, message, status, message != null && message.isInvokeFromQuickJs());
    }

    /**
     * Runs a script, or calls a function by name, in the page.
     */
    public static void callJS(IMaiaWebView view, String js) {
        // Without a view or a script there is nothing to run.
        if (view == null || TextUtils.isEmpty(js)) {
            return;
        }
        // A bare function name is turned into a call, so "onReady" becomes "onReady()"; text with
        // the prefix or a "(" is left as it is.
        final String script = js.startsWith(JAVASCRIPT) || js.contains("(") ? js : js + "()";
        // The view is read once on the calling thread; the runnable then uses that same object.
        final View webView = view.getWebView();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("callJS|" + script);
                // The view may be a system WebView or an X5 WebView; any other View gets nothing,
                // and the script's result is discarded because the callback is null.
                if (webView instanceof WebView) {
                    ((WebView) webView).evaluateJavascript(script, null);
                } else if (webView instanceof com.tencent.smtt.sdk.WebView) {
                    ((com.tencent.smtt.sdk.WebView) webView).evaluateJavascript(script, null);
                }
            }
        };
        // WebView calls belong on the main thread, so the script runs inline there and is posted
        // to the main looper from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    /**
     * Calls the page's function with the arguments, each as a quoted string.
     */
    public static void callJS(IMaiaWebView view, String method, String... args) {
        // An empty method name sends nothing; null args produce a call with no arguments.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        StringBuilder js = new StringBuilder(JAVASCRIPT).append(method).append("(");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    js.append(",");
                }
                // Each argument is escaped and single-quoted: callJS(view, "f", "a", "b") builds
                // javascript:f('a','b'), and a null argument becomes ''.
                js.append("'").append(getH5JSON(args[i])).append("'");
            }
        }
        // The built string starts with the prefix, so the single-script callJS runs it without
        // adding "()".
        callJS(view, js.append(")").toString());
    }

    /**
     * A mini app's page lifecycle call, run in its logic layer.
     */
    public static void requestMiniAppPageMethod(IMaiaWebView view, String methodName, String path) {
        // methodName itself is handed over as the script for the logic layer.
        evaluateInQuickJs(view, methodName);
    }

    private static void evaluateInQuickJs(IMaiaWebView view, final String js) {
        if (view == null) {
            return;
        }
        // The QuickJS runtime is reached through the activity that hosts the web view; when none
        // is found or it is not a FragmentActivity, the script is dropped.
        final Activity activity = ActivityUtils.findActivity(view.getWebView());
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                MiniAppUtils.evaluateJsCallbackInQuickJs((FragmentActivity) activity, js);
            }
        };
        // The same main-thread rule as callJS applies.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    /**
     * Escapes a text for a single-quoted JavaScript string.
     */
    public static String getH5JSON(String text) {
        // Null becomes an empty string, so callers that concatenate the result never insert the
        // text "null".
        return text == null ? "" : MiniAppQuickJS.escapeJsString(text);
    }

    public static String getLifecycleOnLoadJs() {
        return lifecycleJs("onLoad");
    }

    public static String getLifecycleOnShowJs() {
        return lifecycleJs("onShow");
    }

    public static String getLifecycleOnHideJs() {
        return lifecycleJs("onHide");
    }

    public static String getLifecycleOnUnloadJs() {
        return lifecycleJs("onUnload");
    }

    /**
     * Each && first checks that the object or hook exists, so a page without __maia__ or without
     * the hook does not throw; "onShow" yields
     * window.__maia__&&__maia__.page&&__maia__.page.onShow&&__maia__.page.onShow().
     */
    private static String lifecycleJs(String name) {
        return JAVASCRIPT + "window.__maia__&&__maia__.page&&__maia__.page." + name + "&&__maia__.page." + name + "()";
    }

    // ---------------------------------------------------------------- calls

    /**
     * Whether the message is a bridge call: the "longfor" scheme or one of WebKitConfig.protocols.
     * Offline (local-offline) and mini-app (*.miniapp) pages are pages, not calls; a fast-app page
     * opened from inside a page is handed to the container to load.
     */
    public static boolean supportProtocol(Activity act, IFastAppCallback fastAppCallback, WebKitConfig config, Message message) {
        // Without a scheme or a host the URL cannot be a call and loads normally.
        if (message == null || TextUtils.isEmpty(message.getProtocol()) || TextUtils.isEmpty(message.getHost())) {
            return false;
        }
        // Fast-app URLs are settled before any host or scheme test.
        UrlType urlType = UrlType.typeOfUrl(message.getUrl());
        if (urlType == UrlType.FAST_APP) {
            // Returning true after handing the URL to the container stops the web view from
            // loading it itself; without a callback the web view gets the URL.
            if (fastAppCallback != null) {
                fastAppCallback.doLoadFastApp(message.getUrl(), false);
                return true;
            }
            return false;
        }
        String host = message.getHost();
        // A mini-app host suffix or an offline host prefix marks a page, which the web view loads
        // and getInterceptFile serves from local files.
        if (host.endsWith(BaseConstant.WEBKIT_HOST_MINI_APP) || host.startsWith(BaseConstant.WEBKIT_HOST_OFFLINE)) {
            return false;
        }
        String protocol = message.getProtocol();
        // The built-in scheme matches in any letter case, while the configured protocols must
        // match exactly through contains.
        if (BaseConstant.WEBKIT_PROTOCOL_LONGFOR.equalsIgnoreCase(protocol)) {
            return true;
        }
        return config != null && config.protocols != null && config.protocols.contains(protocol);
    }

    /**
     * A fast-app page URL gets the scheme that WebKitConfig.fastAppProtocol names; other URLs stay.
     */
    public static String reWriteUrl(String url) {
        // Anything that is not a fast-app URL is returned unchanged.
        if (TextUtils.isEmpty(url) || UrlType.typeOfUrl(url) != UrlType.FAST_APP) {
            return url;
        }
        WebKitConfig config = BridgeManager.getInstance().getWebKitConfig();
        if (config == null || config.fastAppProtocol == null) {
            return url;
        }
        // With no "://", or with one at the very start, the URL is kept as it is.
        int index = url.indexOf("://");
        if (index <= 0) {
            return url;
        }
        return config.fastAppProtocol.name() + url.substring(index);
    }

    public static boolean dealWeiXinPay(Activity act, String url) {
        // Only this WeChat pay prefix is handled; true is returned even when launching fails, so
        // the web view does not try to load the URL.
        if (url == null || !url.startsWith("weixin://wap/pay")) {
            return false;
        }
        try {
            awakenThirdApp(act, url);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return true;
    }

    public static boolean dealAliPay(Activity act, IMaiaWebView view, String url) {
        // Both Alipay schemes are accepted; as with WeChat, true is returned whether or not an app
        // opened.
        if (url == null || !(url.startsWith("alipays:") || url.startsWith("alipay:"))) {
            return false;
        }
        try {
            awakenThirdApp(act, url);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return true;
    }

    /**
     * Opens the URL in the app that handles it; throws ActivityNotFoundException when none does.
     */
    public static void awakenThirdApp(Activity act, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The third-party app is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    public static void goToLogin(Activity act) {
        // Login is reached through the AuthService route; without that service, only a warning is
        // logged.
        AuthService authService = RouteProvider.getInstance().getService(AuthService.class);
        if (authService != null) {
            authService.openLoginPage();
        } else {
            LogUtils.w("no login page");
        }
    }

    // ---------------------------------------------------------------- registration

    public static void registerWebViewHandler(IMaiaWebView view, String host, IBridgehandler handler, IBridgehandler quickJsHandler) {
        // The same host gets both the web-page handler and its QuickJS variant.
        if (view != null) {
            view.registerHandler(host, handler, quickJsHandler);
        }
    }

    public static void unRegisterWebViewHandler(IMaiaWebView view, String host) {
        if (view != null) {
            view.unRegisterHandler(host);
        }
    }

    /**
     * The handlers the app registered for the page being opened go to this page only.
     */
    public static void registerCurrentPageWebViewHandler(Activity act, IMaiaWebView view) {
        BundleHandlerContainer container = BundleHandlerContainer.getInstance();
        // The copy is made before the container is cleared, so this view keeps the handlers and
        // the next page opened starts with none.
        Map<String, IBridgehandler> handlers = new HashMap<>(container.getCurrentPageHandlers());
        container.clearCurrentPageHandlers();
        view.setCurrentPageHandlers(handlers);
        for (IBridgehandler handler : handlers.values()) {
            // Only handlers that implement IRegisterListener learn that they were attached.
            if (handler instanceof IRegisterListener) {
                ((IRegisterListener) handler).onRegister(act, view);
            }
        }
    }

    /**
     * The handlers the app registered for every page (JsBridgeService.registerHandler).
     */
    public static void registerCusWebViewHandler(Activity act, IMaiaWebView view) {
        for (Map.Entry<String, IBridgehandler> entry : BundleHandlerContainer.getInstance().getRegisterHandler().entrySet()) {
            // A global handler serves calls from both the page and the QuickJS layer.
            view.registerHandler(entry.getKey(), entry.getValue(), entry.getValue());
            if (entry.getValue() instanceof IRegisterListener) {
                ((IRegisterListener) entry.getValue()).onRegister(act, view);
            }
        }
    }

    public static void onStartCusWebViewHandler(Activity act, IMaiaWebView view) {
        // appHandlers merges global and page handlers without duplicates, so each listener is
        // started once.
        for (IRegisterListener listener : appHandlers(view)) {
            listener.onStart(act, view);
        }
    }

    public static void onStopCusWebViewHandler(Activity act, IMaiaWebView view) {
        for (IRegisterListener listener : appHandlers(view)) {
            listener.onStop(act, view);
        }
    }

    public static void unRegisterCusWebViewHandler(Activity act, IMaiaWebView view) {
        for (IRegisterListener listener : appHandlers(view)) {
            listener.onUnRegister(act, view);
        }
        // Listeners are told before the hosts are removed; only global hosts are removed here, and
        // the page's own handlers are dropped by clearCurrentPageHandlers.
        for (String host : BundleHandlerContainer.getInstance().getRegisterHandler().keySet()) {
            view.unRegisterHandler(host);
        }
        view.clearCurrentPageHandlers();
    }

    private static Set<IRegisterListener> appHandlers(IMaiaWebView view) {
        // A LinkedHashSet keeps global handlers before page handlers and lists a handler
        // registered in both only once.
        Set<IRegisterListener> listeners = new java.util.LinkedHashSet<>();
        for (IBridgehandler handler : BundleHandlerContainer.getInstance().getRegisterHandler().values()) {
            if (handler instanceof IRegisterListener) {
                listeners.add((IRegisterListener) handler);
            }
        }
        // With no view, or no page handlers, only the global listeners are returned.
        if (view != null && view.getCurrentPageHandlers() != null) {
            for (IBridgehandler handler : view.getCurrentPageHandlers().values()) {
                if (handler instanceof IRegisterListener) {
                    listeners.add((IRegisterListener) handler);
                }
            }
        }
        return listeners;
    }

    /**
     * The JS interfaces the app added for the page being opened go to this page only.
     */
    public static void addJsInterface(IMaiaWebView view) {
        // Per-page interfaces are added and then cleared from the container, so the next page does
        // not get them; global interfaces are never cleared here.
        Map<String, Object> interfaces = BundleHandlerContainer.getInstance().getJsInterfaces();
        for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
            view.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        BundleHandlerContainer.getInstance().clearJsInterfaces();
    }

    /**
     * Global interfaces stay in the container and are added to every page that calls this.
     */
    public static void addGlobalJsInterface(IMaiaWebView view) {
        for (Map.Entry<String, Object> entry : BundleHandlerContainer.getInstance().getGlobalJsInterfaces().entrySet()) {
            view.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Tells the page's handlers that want it the app key of the page now loaded.
     */
    public static void onRefreshHandlerData(BridgeWebView view, String appKey) {
        // The system and X5 views share refreshHandlers; only the type of view differs.
        refreshHandlers(view.getMessageHandlers(), appKey);
    }

    public static void onRefreshHandlerData(BridgeX5WebView view, String appKey) {
        refreshHandlers(view.getMessageHandlers(), appKey);
    }

    private static void refreshHandlers(Map<String, IBridgehandler> handlers, String appKey) {
        // A view without a handler map has nothing to notify.
        if (handlers == null) {
            return;
        }
        // Only handlers that implement IBridgehandlerRefresh receive the new app key.
        for (IBridgehandler handler : handlers.values()) {
            if (handler instanceof IBridgehandlerRefresh) {
                ((IBridgehandlerRefresh) handler).notifyDataSetChanged(appKey);
            }
        }
    }

    // ---------------------------------------------------------------- clients

    /**
     * The client the app set for the next page (JsBridgeService.setBridge*WebViewClient), else the default.
     */
    public static IMaiaWebViewClient getMaiaWebViewClient(boolean isX5) {
        // A client set through the provider is used only if it implements IMaiaWebViewClient;
        // otherwise a fresh default is created.
        BridgeClientProvider provider = BridgeClientProvider.getInstance();
        if (isX5) {
            if (provider.getX5WebViewClient() instanceof IMaiaWebViewClient) {
                return (IMaiaWebViewClient) provider.getX5WebViewClient();
            }
            return BridgeX5WebViewClient.create();
        }
        if (provider.getWebViewClient() instanceof IMaiaWebViewClient) {
            return (IMaiaWebViewClient) provider.getWebViewClient();
        }
        return BridgeWebViewClient.create();
    }

    public static IMaiaWebChromeClient getMaiaWebChromeClient(boolean isX5) {
        BridgeClientProvider provider = BridgeClientProvider.getInstance();
        if (isX5) {
            if (provider.getX5WebChromeClient() instanceof IMaiaWebChromeClient) {
                return (IMaiaWebChromeClient) provider.getX5WebChromeClient();
            }
            return BridgeX5WebChromeClient.create();
        }
        if (provider.getWebChromeClient() instanceof IMaiaWebChromeClient) {
            return (IMaiaWebChromeClient) provider.getWebChromeClient();
        }
        // The system default chrome client comes from its constructor, while the X5 default above
        // comes from create().
        return new BridgeWebChromeClient();
    }

    // ---------------------------------------------------------------- web view settings

    public static void build(BridgeWebView view, WebSettings settings) {
        // Each setting is applied only when its text is non-empty; the values arrive as strings
        // and are parsed here.
        android.webkit.WebSettings webSettings = view.getSettings();
        if (!TextUtils.isEmpty(settings.getSetUserAgentString())) {
            webSettings.setUserAgentString(settings.getSetUserAgentString());
        }
        if (!TextUtils.isEmpty(settings.getAddUserAgentString())) {
            // Replacing comes before appending, so setting "A" and adding " B" gives "A B".
            webSettings.setUserAgentString(webSettings.getUserAgentString() + settings.getAddUserAgentString());
        }
        if (!TextUtils.isEmpty(settings.isGetGeolocationEnabled())) {
            // Boolean.parseBoolean treats "TRUE" as true and any other text, such as "yes", as
            // false.
            webSettings.setGeolocationEnabled(Boolean.parseBoolean(settings.isGetGeolocationEnabled()));
        }
        if (!TextUtils.isEmpty(settings.isRequiresUserGesture())) {
            webSettings.setMediaPlaybackRequiresUserGesture(Boolean.parseBoolean(settings.isRequiresUserGesture()));
        }
        if (!TextUtils.isEmpty(settings.getTextZoom())) {
            // Text zoom is a percentage such as "120"; Integer.parseInt throws
            // NumberFormatException on non-numeric text.
            webSettings.setTextZoom(Integer.parseInt(settings.getTextZoom()));
        }
    }

    public static void build(BridgeX5WebView view, WebSettings settings) {
        // Same steps and order as the system overload, on the X5 settings.
        com.tencent.smtt.sdk.WebSettings webSettings = view.getSettings();
        if (!TextUtils.isEmpty(settings.getSetUserAgentString())) {
            webSettings.setUserAgentString(settings.getSetUserAgentString());
        }
        if (!TextUtils.isEmpty(settings.getAddUserAgentString())) {
            webSettings.setUserAgentString(webSettings.getUserAgentString() + settings.getAddUserAgentString());
        }
        if (!TextUtils.isEmpty(settings.isGetGeolocationEnabled())) {
            webSettings.setGeolocationEnabled(Boolean.parseBoolean(settings.isGetGeolocationEnabled()));
        }
        if (!TextUtils.isEmpty(settings.isRequiresUserGesture())) {
            webSettings.setMediaPlaybackRequiresUserGesture(Boolean.parseBoolean(settings.isRequiresUserGesture()));
        }
        if (!TextUtils.isEmpty(settings.getTextZoom())) {
            webSettings.setTextZoom(Integer.parseInt(settings.getTextZoom()));
        }
    }

    public static void setLayoutAlgorithm(BridgeWebView view) {
        // NORMAL means the page layout is not changed to fit the screen width.
        view.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
    }

    public static void setLayoutAlgorithm(BridgeX5WebView view) {
        view.getSettings().setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NORMAL);
    }

    public static void setWebContentsDebuggingEnabled(BridgeWebView view) {
        // This is a static switch, so it affects every system WebView in the process, not just
        // this view.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void setWebContentsDebuggingEnabled(BridgeX5WebView view) {
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void setMixedContentMode(BridgeWebView view) {
        // Compatibility mode lets some insecure content load inside an https page.
        view.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public static void setMixedContentMode(BridgeX5WebView view) {
        view.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public static void setAcceptThirdPartyCookies(BridgeWebView view) {
        // Third-party cookies are enabled for this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
    }

    public static void setAcceptThirdPartyCookies(BridgeX5WebView view) {
        com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
    }

    /**
     * Keeps the page drawn while its window animates (the hidden WebView setting, where it exists).
     */
    public static void setDrawDuringWindowsAnimating(BridgeWebView view) {
        try {
            // The method is looked up at run time; where it does not exist, the exception is
            // caught and the page carries on.
            java.lang.reflect.Method method = WebView.class.getMethod("setDrawDuringWindowsAnimating", boolean.class);
            method.invoke(view, true);
        } catch (Exception e) {
            LogUtils.d("setDrawDuringWindowsAnimating: " + e);
        }
    }

    // ---------------------------------------------------------------- local resources

    /**
     * A local answer for a page's request: a photo path (iceassets:/) or a file of an offline or
     * mini-app package; null when the request goes to the network. A page opened with file scheme
     * reads its package files directly.
     */
    public static WebResourceResponse getInterceptWebResourceResponse(Context context, Uri uri, boolean isFileScheme) {
        // Null tells the web view to load the request normally.
        File file = getInterceptFile(uri, isFileScheme);
        if (file == null) {
            return null;
        }
        try {
            // Every local file is labelled UTF-8, and its MIME type is guessed from the file name.
            return new WebResourceResponse(getMimeType(file.getName()), "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // A file that disappears between the check and the open gives null, so the request
            // goes to the network.
            LogUtils.e(e);
            return null;
        }
    }

    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse getInterceptX5WebResourceResponse(Context context, Uri uri, boolean isFileScheme) {
        File file = getInterceptFile(uri, isFileScheme);
        if (file == null) {
            return null;
        }
        try {
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(getMimeType(file.getName()), "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static File getInterceptFile(Uri uri, boolean isFileScheme) {
        // A URI without a scheme is never intercepted.
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        // Photo paths are checked first, even for file-scheme pages, and are served only when they
        // name a regular file that isOpenToPages allows.
        if (uri.toString().startsWith(PHOTO_SCHEME)) {
            File file = new File(decodePhotoPath(uri.toString()));
            return file.isFile() && isOpenToPages(file) ? file : null;
        }
        // Beyond photo paths, such pages get nothing intercepted, so the web view loads their
        // package files from disk itself.
        if (isFileScheme) {
            return null;
        }
        // parse gives null for a URL that is not an offline or mini-app page, and such a request
        // goes to the network.
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(uri);
        if (model == null) {
            return null;
        }
        File file = model.getFile();
        // A request for a package folder is answered with that folder's index.html.
        if (file != null && file.isDirectory()) {
            file = new File(file, "index.html");
        }
        return file != null && file.isFile() ? file : null;
    }

    /**
     * False for a file in the app's private data folder outside its cache and the light apps'
     * folder: pages may neither read nor upload those.
     */
    public static boolean isOpenToPages(File file) {
        Context context = com.calsalia.app.maia.base.config.GlobalConfig.getApplication();
        // A file outside the data folder is open; inside it, only the cache and the light-app root
        // are. For example, dataDir/files/x gives false and dataDir/cache/x gives true.
        return !isInsideDirectory(new File(context.getApplicationInfo().dataDir), file)
                || isInsideDirectory(context.getCacheDir(), file)
                || isInsideDirectory(new File(DirectoryTypeOfBridge.getRootAbsolutePath("")), file);
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Canonical paths resolve ".." and links, so "cache/../databases/x" does not count as
            // being in the cache. The added separator keeps "/data/app1" from matching
            // "/data/app10/…", and the folder itself from counting as inside it; an IOException
            // reports that the file is not inside.
            return file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getMimeType(String fileName) {
        // Uri.encode keeps spaces and similar characters from breaking the extension lookup, and
        // lowercasing makes "A.PNG" map to a type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(fileName));
        String mimeType = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        // If MimeTypeMap knows the extension, its answer is used; otherwise a small table covers
        // js, css and html, and everything else is sent as binary.
        if (mimeType == null) {
            if (fileName.endsWith(".js")) {
                return "application/javascript";
            } else if (fileName.endsWith(".css")) {
                return "text/css";
            } else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
                return "text/html";
            }
            return "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * The app key of an offline or mini-app page URL, else the default.
     */
    public static String getAppKeyFromUrl(String url, String defaultValue) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model == null || TextUtils.isEmpty(model.getAppKey())) {
            return defaultValue;
        }
        return model.getAppKey();
    }

    public static String getAppKeyFromUrl(String url) {
        return getAppKeyFromUrl(url, "");
    }

    // ---------------------------------------------------------------- fast apps (offline packages)

    public static boolean isFastApp(String url) {
        return UrlType.typeOfUrl(url) == UrlType.FAST_APP;
    }

    /**
     * A fast-app URL that opens a page of its package.
     */
    public static boolean isFastAppEntry(String url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        // A fast-app entry needs three things: a parse result, the FAST_APP type and valid data.
        return model != null && model.getUrlType() == UrlType.FAST_APP && model.isValidData();
    }

    public static boolean isValidFastAppUrl(String url) {
        return isFastAppEntry(url);
    }

    public static boolean isFastAppFileExists(String url) {
        // A URL counts as present when getFile resolves it to a file.
        return BridgeLocalOfflineModel.getFile(url) != null;
    }

    /**
     * The build package that WebKitConfig.fastAppBuildPackages lists for the URL's app key.
     */
    public static FastAppBuildPackageInfo findFastAppBuildPackage(String url) {
        WebKitConfig config = BridgeManager.getInstance().getWebKitConfig();
        // The default is null, so a URL without an app key ends the search instead of matching an
        // empty key.
        String appKey = getAppKeyFromUrl(url, null);
        if (config == null || config.fastAppBuildPackages == null || appKey == null) {
            return null;
        }
        for (FastAppBuildPackageInfo info : config.fastAppBuildPackages) {
            // The first listed package with the same app key wins.
            if (info != null && appKey.equals(info.getAppKey())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Unpacks the build package shipped in the assets ({@code <appKey>.zip}) into the app's offline
     * folder under its version.
     */
    public static boolean fastAppBuildPackageAssertToSdcard(String url) {
        FastAppBuildPackageInfo info = findFastAppBuildPackage(url);
        if (info == null) {
            return false;
        }
        Context context = com.calsalia.app.maia.base.config.GlobalConfig.getApplication();
        // The asset <appKey>.zip is first copied to the ZIP folder of that app key and unzipped
        // from there.
        File zip = new File(DirectoryTypeOfUpdate.ZIP.getAbsolutePath(info.getAppKey()), info.getAppKey() + ".zip");
        // Try-with-resources closes the asset stream whether or not the copy succeeds.
        try (InputStream in = context.getAssets().open(info.getAppKey() + ".zip")) {
            // If the copy fails, false is returned and nothing is unzipped.
            if (!FileUtils.writeFile(zip, in)) {
                return false;
            }
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
        // The target is the app's offline folder plus the version code: app key "k" with version 3
        // unpacks into <offline folder of k>/3.
        String dest = getOpenResourcesAbsolutePath(info.getAppKey(), DirectoryTypeOfUpdate.OFFLINE) + File.separator + info.getVersionCode();
        return FileUtils.unZipFile(zip.getAbsolutePath(), dest, "UTF-8");
    }

    // ---------------------------------------------------------------- files and photo paths

    public static String getOpenResourcesAbsolutePath(String appKey, DirectoryType type) {
        return type.getAbsolutePath(appKey);
    }

    public static String encodePhotoPath(String path) {
        // An empty path or one already encoded is returned as it is, so encoding twice changes
        // nothing.
        if (TextUtils.isEmpty(path) || path.startsWith(PHOTO_SCHEME)) {
            return path;
        }
        return PHOTO_SCHEME + getFilePathWithoutScheme(path);
    }

    public static String decodePhotoPath(String path) {
        return getFilePathWithoutScheme(path);
    }

    /**
     * The absolute file path of a photo path (iceassets:/) or file URI; any other text is returned as is.
     */
    public static String getFilePathWithoutScheme(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty or null path gives "" rather than null.
            return "";
        }
        String rest;
        if (path.startsWith(PHOTO_SCHEME)) {
            rest = path.substring(PHOTO_SCHEME.length());
        } else if (path.startsWith("file:")) {
            rest = path.substring("file:".length());
        } else {
            // Other schemes, such as content URIs, are returned untouched.
            return path;
        }
        // Extra leading slashes are collapsed to one: "///sdcard/a.jpg" becomes "/sdcard/a.jpg",
        // and "iceassets:/a" gives rest "a", which becomes "/a".
        while (rest.startsWith("//")) {
            rest = rest.substring(1);
        }
        return rest.startsWith("/") ? rest : "/" + rest;
    }

    /**
     * The file path of a picked or captured content.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; other schemes are resolved by FileUtils.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return FileUtils.getRealFilePath(context, uri);
    }

    /**
     * JPEG_&lt;yyyyMMdd_HHmmss of time&gt;_&lt;millis&gt;.jpg: ResourceHandler reads the taking time back from the name.
     */
    public static String getImageFileName(long time, long millis) {
        // The fixed locale keeps the digits ASCII on any device; the time is formatted in the
        // device's default time zone.
        return "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(time)) + "_" + millis + ".jpg";
    }

    public static String getDownFileName(String url, String contentDisposition, String mimeType) {
        // The name is guessed from the URL, the Content-Disposition header and the MIME type.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static boolean isDownloadFileUseCache(String url) {
        WebKitConfig config = BridgeManager.getInstance().getWebKitConfig();
        // Without a config, downloads do not use the cache.
        return config != null && config.isDownloadFileUseCache;
    }

    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI comes from AppVersionCompatUtils, and the MIME type is guessed from the file
        // name.
        AppVersionCompatUtils.setDataAndType(intent, AppVersionCompatUtils.getUri(activity, file), getMimeType(file.getName()));
        try {
            // When no app can open the file, the error is logged and nothing opens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e);
        }
    }

    /**
     * X5's file reader is not part of this SDK version: the file opens in the app that handles it.
     */
    public static void openFileWithX5(Activity activity, File file) {
        openFile(activity, file);
    }

    // ---------------------------------------------------------------- pickers

    public static void setMaxPicNum(int num) {
        // The value stays in force for every later multi-select picker until resetMaxPicNum is
        // called.
        maxPicNum = num;
    }

    public static void resetMaxPicNum() {
        maxPicNum = DEFAULT_MAX_PIC_NUM;
    }

    public static void setMaxFileVideoSize(long size) {
        maxFileSize = size;
    }

    public static void resetMaxFileSize() {
        maxFileSize = DEFAULT_MAX_FILE_SIZE;
    }

    public static void picGallery(Activity activity, int requestCode, Set<MimeType> mimeTypes) {
        // The caller picks the MIME set; countable numbers the selections, and the count is capped
        // by maxPicNum.
        Matisse.from(activity).choose(mimeTypes, false).countable(true).maxSelectable(maxPicNum).forResult(requestCode);
    }

    public static void picPhoto(Activity activity, int requestCode) {
        // A single image, without selection numbers.
        Matisse.from(activity).choose(MimeType.ofImage(), false).maxSelectable(1).forResult(requestCode);
    }

    public static void picPhotos(Activity activity, int requestCode, boolean enlarge, String appKey) {
        Matisse.from(activity).choose(MimeType.ofImage(), false).countable(true).maxSelectable(maxPicNum).forResult(requestCode);
    }

    public static void picVideo(Activity activity, int requestCode) {
        Matisse.from(activity).choose(MimeType.ofVideo(), false).maxSelectable(1).forResult(requestCode);
    }

    public static void picVideos(Activity activity, int requestCode) {
        Matisse.from(activity).choose(MimeType.ofVideo(), false).countable(true).maxSelectable(maxPicNum).forResult(requestCode);
    }

    public static void picPhotosOrVideos(Activity activity, int requestCode) {
        // Images and videos can be mixed in one selection, up to maxPicNum in all.
        Matisse.from(activity).choose(MimeType.ofAll(), false).countable(true).maxSelectable(maxPicNum).forResult(requestCode);
    }

    public static void picAudio(Activity activity, int requestCode) {
        // The system content picker, limited to audio that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<Uri> getUriPicPhotos(Intent data) {
        // The URIs that the Matisse picker returned in the result intent.
        return Matisse.obtainResult(data);
    }

    /**
     * Starts the camera onto a new file in the app's photo folder and returns that file's URI.
     */
    public static Uri takePhoto(Activity activity, String appKey, int requestCode) throws IOException {
        // The name uses the current time for both parts; the two calls are separate and can differ
        // by a millisecond.
        File file = new File(getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO),
                getImageFileName(System.currentTimeMillis(), System.currentTimeMillis()));
        // The empty file is created before the camera starts; an existing file of the same name is
        // reused.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The camera writes through the shareable URI, while the file URI returned below is what
        // the app itself reads with getPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppVersionCompatUtils.getUri(activity, file));
        activity.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }

    /**
     * Starts the system crop onto a new file in the app's photo folder and returns that file's URI.
     */
    public static Uri cropImageUri(Activity activity, String appKey, Uri uri, long takePhotoTime, long millis,
                                   int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        File file = new File(getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO), getImageFileName(takePhotoTime, millis));
        Uri output = Uri.fromFile(file);
        Uri sharedOutput = AppVersionCompatUtils.getUri(activity, file);
        // A file URI is turned into a shareable one for the crop app; content URIs are passed on
        // as they are.
        Uri source = "file".equals(uri.getScheme()) ? AppVersionCompatUtils.getUri(activity, new File(uri.getPath())) : uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The cropped image is written to the output file rather than returned as a bitmap in the
        // result.
        intent.putExtra("return-data", false);
        // The output URI goes in both the ClipData and the extra, so the read and write grant
        // flags also cover the output.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, sharedOutput));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sharedOutput);
        intent.putExtra("outputFormat", "JPEG");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no crop activity exists, the error is logged and the output URI is still
            // returned, though no file was written.
            LogUtils.e(e);
        }
        return output;
    }

    // ---------------------------------------------------------------- orientation and system UI

    /**
     * The ActivityInfo orientation a page asks for: its number (0 landscape, 1 portrait, ...) or
     * "portrait", "landscape", "auto"; portrait otherwise.
     */
    public static int screenOrient(String orientation) {
        if (orientation == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Names are matched first, after trimming and lowercasing, so " Landscape " counts.
        switch (orientation.trim().toLowerCase(Locale.ROOT)) {
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "landscape":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "auto":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            default:
                break;
        }
        try {
            int value = Integer.parseInt(orientation.trim());
            // Numbers from UNSPECIFIED (-1) to LOCKED (14) are passed through: "6" gives 6, while
            // "20" falls through to portrait.
            if (value >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && value <= ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
                return value;
            }
        } catch (NumberFormatException e) {
            LogUtils.d("orientation " + orientation);
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static void setRequestedOrientation(Activity activity, int orientation) {
        // The activity is asked for the orientation only when the requested value changes.
        if (activity != null && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Full screen (video): hides the status and navigation bars.
     */
    public static void hideUiVisibility(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // In sticky immersive mode a swipe shows the bars for a moment, and they then hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showUiVisibility(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Undoes hideUiVisibility: the flag added there is cleared and the bars are shown again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
