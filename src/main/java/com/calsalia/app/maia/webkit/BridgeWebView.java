/*
 * A WebView subclass that carries a JavaScript bridge: construction enables JavaScript, applies
 * fixed settings, extends the user agent and installs a long-press handler. Bridge messages from
 * the page enter handlderMessage, are checked against a host allow-list by current page URL, and
 * are sent to a handler chosen by host from messageHandlers, then currentPageHandlers. Failures
 * are answered through BridgeUtil.jsCallBack with a status code. Result and page-lifecycle
 * messages go to every handler implementing IResultListener or IPageListener. Scroll changes go to
 * an optional listener and to the mini-app lifecycle, and a long press on an image can save it to
 * the gallery after a permission request.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.HostWhiteListProvider;
import com.calsalia.app.maia.webkit.common.WebViewResult;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.ImageLoaderUtils;
import com.calsalia.app.maia.webkit.util.PicCompressUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BridgeWebView extends WebView implements IMaiaWebView {

    /**
     * Read once in init from the global webkit config; when true, web contents debugging is
     * switched on for this view.
     */
    private boolean isDebug;
    // 应用appkey
    private String appKey;
    // 引流信息
    private String extra;
    // 上下文
    private Context context;
    // 弱引用
    private WeakReference<?> reference;
    /**
     * setSuccess and setError always write both flags as opposites, so exactly one of success and
     * error is true after either call.
     */
    private WebViewResult webViewResult = WebViewResult.create();
    /**
     * Filled only by addMesage, keyed by message ID; a second message with the same ID replaces
     * the first.
     */
    private Map<String, Message> map = new ArrayMap<>();
    /**
     * Defaults to true until setScreenShot changes it; only stored and returned here.
     */
    private boolean isScreenShot = true;
    /**
     * Only stored and returned through the interface; nothing in this class acts on it.
     */
    private boolean webErrorMonitor;
    /**
     * 页面已注册插件
     */
    private Map<String, IBridgehandler> currentPageHandlers = new ArrayMap<>();
    /**
     * 注册插件的容器
     */
    private Map<String, IBridgehandler> messageHandlers = new ArrayMap<>();

    /**
     * 注册插件的容器不同版本的容器
     */
    private Map<String, IBridgehandler> messageHandlersForQuickJS = new ArrayMap<>();

    // 页面滑动监听
    private boolean scrollMonitor;
    /**
     * Called only while scrollMonitor is also true; setting the listener alone does not start
     * callbacks.
     */
    private PageScrollListener pageScrollListener;
    /**
     * Passed to the listener only for scroll changes that are neither at the top nor at the
     * bottom; the top and bottom callbacks receive null instead.
     */
    private List<ButtonBean> buttonBeans;

    // 禁止滚动
    private boolean disableScroll;

    /**
     * On API 21 and 22 only, the WebView is built on a fresh configuration context; every other
     * level uses the caller's context unchanged. Each constructor still passes the original
     * context to init, which stores it and uses it for the long-press dialog.
     */
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    /**
     * All three constructors follow the same pattern: adjusted context to the superclass, original
     * context to init.
     */
    public BridgeWebView(Context context) {
        super(getFixedContext(context));
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init(context);
    }

    /**
     * 禁止滚动
     *
     * @param disableScroll x
     */
    public void setDisableScroll(boolean disableScroll) {
        // Read by onInterceptTouchEvent on every touch event, so a change takes effect on the next
        // gesture.
        this.disableScroll = disableScroll;
    }

    /**
     * 初始化WebView配置
     */
    private void initSecuritySetting() {
        // Runs from init after JavaScript is enabled. File access and password saving are turned
        // off, while DOM storage, zoom gestures (without the on-screen controls), geolocation and
        // automatic window opening are turned on.
        BridgeUtil.setLayoutAlgorithm(this);
        getSettings().setAllowFileAccess(false);
        getSettings().setSaveFormData(true);
        getSettings().setSavePassword(false);
        getSettings().setAppCacheEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the guard; without
        // it, older devices keep the default that requires a gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        getSettings().setGeolocationEnabled(true);
        setVerticalScrollbarOverlay(true);
    }

    /**
     * 自定义配置
     *
     * @param webSettings 配置
     */
    public void setWebSettings(WebSettings webSettings) {
        // A null argument leaves the settings from init untouched; otherwise BridgeUtil.build
        // applies the given configuration on top of them.
        if (webSettings == null) {
            return;
        }
        BridgeUtil.build(this, webSettings);
    }

    /**
     * 初始化业务配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Context context) {
        // Order matters: JavaScript and the debug flag are set before initSecuritySetting, and the
        // user agent is extended only after the base settings exist.
        BridgeUtil.setDrawDuringWindowsAnimating(this);
        this.context = context;
        isDebug = BridgeManager.getInstance().getWebKitConfig().isDebug;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        if (isDebug) {
            BridgeUtil.setWebContentsDebuggingEnabled(this);
        }
        initSecuritySetting();
        try {
            // setAllowUniversalAccessFromFileURLs was added in API 16, so older levels skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            // useragent追加包名、版本及容器类型
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For package "a.b" with version name "2.1" and version code 7, this builds
            // "&MAIAWebKit_android_a.b_2.1_7". A container tag and fixed suffix are then appended
            // before it is added to the user agent.
            String userAgent = "&MAIAWebKit_android_" + packageInfo.packageName + "_" + packageInfo.versionName + "_"
                    + packageInfo.versionCode;
            int specificLogo = BundleHandlerContainer.getInstance().getParamSpecificLogo();
            // Values 1, 2 and 3 select the FloatWindow, NewUI and MiniApp tags. Any other value,
            // including 0, gets the Default tag, so exactly one suffix is added per construction.
            switch (specificLogo) {
                case 1:
                    addUserAgentString(userAgent + "_FloatWindow_3.2.2.8");
                    break;
                case 2:
                    addUserAgentString(userAgent + "_NewUI_3.2.2.8");
                    break;
                case 3:
                    addUserAgentString(userAgent + "_MiniApp_3.2.2.8");
                    break;
                default:
                    addUserAgentString(userAgent + "_Default_3.2.2.8");
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        BridgeUtil.setMixedContentMode(this);
        BridgeUtil.setAcceptThirdPartyCookies(this);
        /*
         * 长按 是否可以长按copy文字 based:[(返回true->either copy or nothing will happen,false Copy Text)]
         */
        this.setOnLongClickListener(v -> {
            // The save dialog needs a FragmentActivity for the permission request. With any other
            // context, the image check is skipped and only the copy setting decides.
            if (context instanceof FragmentActivity) {
                boolean longClickSavePicture = isNeedSavePicture();
                if (longClickSavePicture) {
                    //是否需要保存图片
                    showSavePictureDialog(((FragmentActivity) context));
                    return true;
                }
            }
            //先判断是否需要添加copy功能
            return !BridgeManager.getInstance().getWebKitConfig().isLongClickCopy;
        });
    }

    /**
     * 添加useragent
     * @param userAgent
     */
    public void addUserAgentString(String userAgent) {
        // An empty value leaves the user agent unchanged. Otherwise it is appended after a space,
        // so calls with "X" then "Y" on an agent "UA" give "UA X Y".
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }
        String oldUserAgent = this.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(oldUserAgent)) {
            this.getSettings().setUserAgentString(userAgent);
        } else {
            this.getSettings().setUserAgentString(oldUserAgent + " " + userAgent);
        }
    }

    public void addMesage(Message message) {
        map.put(message.getMessageID(), message);
    }

    @Override
    public void setCurrentPageHandlers(Map<String, IBridgehandler> webPlugins) {
        // Merges rather than replaces: hosts already present are overwritten and others are kept,
        // until clearCurrentPageHandlers empties the map.
        this.currentPageHandlers.putAll(webPlugins);
    }

    @Override
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        // Returns the live map, so changes by the caller affect dispatch in handlderMessage
        // directly.
        return currentPageHandlers;
    }

    @Override
    public Map<String, IBridgehandler> getQuickJsHandlers() {
        return messageHandlersForQuickJS;
    }

    //<editor-fold desc="工具方法">
    @Override
    public void clearCurrentPageHandlers() {
        currentPageHandlers.clear();
    }

    /**
     * 设置应用appkey
     *
     * @param appKey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public void registerHandler(String host, IBridgehandler handler, IBridgehandler quickHandler) {
        // Nothing is stored when handler is null, but quickHandler is stored as given, even if
        // null. Registering the same host again overwrites both maps.
        if (handler != null) {
            messageHandlers.put(host, handler);
            messageHandlersForQuickJS.put(host, quickHandler);
        }
    }

    @Override
    public void unRegisterHandler(String host) {
        // Removes the host from all three handler maps, so neither lookup path in handlderMessage
        // can still find it; an empty host is ignored.
        if (StringUtils.isNotEmpty(host)) {
            messageHandlers.remove(host);
            currentPageHandlers.remove(host);
            messageHandlersForQuickJS.remove(host);
        }
    }

    public void callbackMessage(Message message) {
        // The callback is fetched from a shared container on each call; when none is set, the
        // message is dropped silently.
        IMessageCallback messageCallback = BundleHandlerContainer.getInstance().getMessageCallback();
        if (messageCallback != null) {
            messageCallback.callback(this, getUrl(), message);
        }
    }

    public Map<String, IBridgehandler> getMessageHandlers() {
        return messageHandlers;
    }

    /**
     * 处理框架js传递过来的数据
     *
     * @param message
     */
    public void handlderMessage(Message message) {
        // Dispatch of one bridge message: access check, handler lookup, then a status reply only
        // when the call cannot be handled.
        LogUtils.d(message.toString() + "|" + getUrl());
        String host = message.getHost();
        //过滤网页无权限访问bridge
        if (HostWhiteListProvider.getInstance().isEnable() && !HostWhiteListProvider.getInstance().has(getUrl())) {
            LogUtils.w("域名无访问jsbridge权限|" + getUrl());
            EventBusUtils.postDelayed(PageMessage.create(IPageListener.PageInfo.empty(), PageMessage.Type.error, PageMessage.ErrorType.noAccess));
            BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_PARAM_FAIL, message.isInvokeFromQuickJs());
            WebkitSharp.maiaWKMonitor(getAppKey(), getUrl(),
                    String.valueOf(PageMessage.ErrorType.noAccess.getType()), PageMessage.ErrorType.noAccess.getType(),
                    "轻应用方法无权限");
            return;
        }
        // messageHandlers takes precedence: if host "x" is in both maps, the messageHandlers entry
        // is used; if it is only in currentPageHandlers, that one is used.
        IBridgehandler webPlugin = messageHandlers.containsKey(host) ? messageHandlers.get(host) : currentPageHandlers.get(host);
        LogUtils.d(message.toString());
        if (webPlugin != null) {
            LogUtils.d("执行WebPlugin|" + message.toString());
            // A false result means the handler did not accept the method, and REQUEST_NO_METHOD is
            // sent back; on true, no reply is sent from here.
            boolean result = webPlugin.handler(message);
            if (!result) {
                LogUtils.d("不支持此方法|" + message.toString());
                BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_METHOD, message.isInvokeFromQuickJs());
            }
        } else {
            LogUtils.d("不支持WebPlugin|" + message.toString());
            // No handler under this host in either map gives REQUEST_NO_PLUGIN. The reply carries
            // the message's QuickJS flag so the answer is routed the same way the call came in.
            BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_PLUGIN, message.isInvokeFromQuickJs());
        }
    }

    /**
     * 将结果消息分发给实现了IResultListener的插件
     *
     * @param message
     */
    public void handlderResultMessage(ResultMessage message) {
        LogUtils.d(String.valueOf(message.getRequestCode()));
        // Iterates a merged copy, so listeners may register or unregister handlers during onResult
        // without disturbing this loop. A host present in both maps notifies only its
        // messageHandlers entry, and one handler object registered under two hosts is called
        // twice.
        Set<Map.Entry<String, IBridgehandler>> entries = allHandlers().entrySet();
        Iterator<Map.Entry<String, IBridgehandler>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler value = next.getValue();
            if (value != null && value instanceof IResultListener) {
                LogUtils.d(message.getRequestCode() + "|" + message.toString());
                ((IResultListener) value).onResult(message);
            }
        }
    }

    /**
     * 将页面消息分发给实现了IPageListener的插件
     *
     * @param message
     */
    public void handlderPageMessage(PageMessage message) {
        Set<Map.Entry<String, IBridgehandler>> entries = allHandlers().entrySet();
        Iterator<Map.Entry<String, IBridgehandler>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler value = next.getValue();
            if (value != null && value instanceof IPageListener) {

                LogUtils.d(JSON.toJSONString(message));

                // Each listener receives only the callback matching the message type; types
                // without a case here are ignored. The JSON log above is produced once per
                // matching listener.
                switch (message.getType()) {
                    case finished:
                        ((IPageListener) value).onPageFinished(this, message);
                        break;
                    case error:
                        ((IPageListener) value).onPageError(this, message);
                        break;
                    case start:
                        ((IPageListener) value).onPageStarted(this, message);
                        break;
                    case progress:
                        ((IPageListener) value).onPageProgress(this, message);
                        break;
                    case url:
                        ((IPageListener) value).onPageUrl(this, message);
                        break;
                    case timer:
                        ((IPageListener) value).onPageTimer(this, message);
                        break;
                }
            }
        }
    }

    /**
     * 关联宿主
     *
     * @param activity 宿主
     */
    public void connectParent(Activity activity) {
        // Held weakly so the WebView does not keep its host alive; a later connectParent call, for
        // either host kind, replaces the previous reference.
        reference = new WeakReference<Activity>(activity);
    }

    public void connectParent(Fragment fragment) {
        reference = new WeakReference<Fragment>(fragment);
    }

    /**
     * 页面滚动监听
     *
     * @param pageScrollListener 滚动监听
     */
    public void setOnScrollChangeListener(PageScrollListener pageScrollListener, List<ButtonBean> buttonBeans) {
        // Both values are replaced together; callbacks still require setScrollMonitor(true).
        this.pageScrollListener = pageScrollListener;
        this.buttonBeans = buttonBeans;
    }

    /**
     * 是否监听页面滚动监听
     *
     * @param monitor
     */
    public void setScrollMonitor(boolean monitor) {
        this.scrollMonitor = monitor;
    }

    @Override
    public void setSuccess(boolean success) {
        // For example, setSuccess(true) leaves success true and error false, and setError(true)
        // gives the reverse.
        webViewResult.setSuccess(success);
        webViewResult.setError(!success);
    }

    @Override
    public boolean isSuccess() {
        return webViewResult.isSuccess();
    }

    @Override
    public void setError(boolean error) {
        LogUtils.d(String.valueOf(error));
        webViewResult.setSuccess(!error);
        webViewResult.setError(error);
    }

    @Override
    public boolean isError() {
        return webViewResult.isError();
    }

    @Override
    public void loadUrl(String url) {
        // Both loadUrl overloads pass the URL through BridgeUtil.reWriteUrl first, so callers
        // never load the raw string through these entry points.
        super.loadUrl(BridgeUtil.reWriteUrl(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(BridgeUtil.reWriteUrl(url), additionalHttpHeaders);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollMonitor) {
            if (pageScrollListener != null) {
                // Content height is scaled to view pixels before comparing. With content height
                // 1000 and scale 2, a view 800 high scrolled to 1200 gives 2000 against 2000, a
                // difference under 1, so the bottom callback fires.
                float contentHeight = getContentHeight() * getScale();
                float scrollHeight = getHeight() + getScrollY();
                String url = getUrl();
                // Bottom is tested before top, so a page that exactly fits the view with scrollY 0
                // reports onPageBottom, not onPageTop.
                if (Math.abs(contentHeight - scrollHeight) < 1) {
                    pageScrollListener.onPageBottom(url, t, oldt, null);
                } else if (getScrollY() == 0) {
                    pageScrollListener.onPageTop(url, t, oldt, null);
                } else {
                    pageScrollListener.onScrollChanged(url, t, oldt, buttonBeans);
                }
            }
        }
        // Sent on every scroll change, whether or not scroll monitoring or a listener is set.
        MiniAppPageLifeCycle.PAGE_SCROLL.requestMiniAppPageMethod(this);
    }
    //</editor-fold>

    @Override
    public void setWebErrorMonitorEnable(boolean enable) {
        this.webErrorMonitor = enable;
    }

    @Override
    public boolean getWebErrorMonitorEnable() {
        return webErrorMonitor;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setScreenShot(boolean screenShot) {
        isScreenShot = screenShot;
    }

    @Override
    public boolean isScreenShot() {
        return isScreenShot;
    }

    @Override
    public View getWebView() {
        // The interface exposes the view through this method, and it always returns this instance
        // itself.
        return this;
    }

    //<editor-fold desc="保存图片功能">
    private void showSavePictureDialog(FragmentActivity context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("保存图片到本地");
        alertDialog.setPositiveButton("确认", (dialog, which) -> {
            //获取网页图片的url
            String imgUrl = getHitTestResult().getExtra();
            save(context, imgUrl);
        });
        alertDialog.setNegativeButton("取消", (dialog, which) -> {
        });
        alertDialog.create().show();
    }

    /**
     * @return 是否需要保存图片功能
     */
    private boolean isNeedSavePicture() {
        boolean result = false;
        // The global config switch is checked first, so when it is off, the hit test is never
        // read.
        boolean longClickSavePicture = BridgeManager.getInstance()
                .getWebKitConfig().isLongClickSavePicture;
        if (!longClickSavePicture) {
            return false;
        }
        WebView.HitTestResult hitResult = getHitTestResult();
        // Only a plain image or an image inside a link qualifies; text, links without images and
        // other hit types keep the long press for the copy decision.
        if (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            result = true;
        }
        return result;
    }

    /**
     * 保存图片
     *
     * @param context
     * @param url
     */
    private void save(FragmentActivity context, String url) {
        // Saving always goes through the permission check first; no download starts before it
        // completes.
        checkPermission(context, url);

    }

    private void checkPermission(final FragmentActivity context, String url) {
        // An empty or null URL shows a failure toast and requests no permission.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(context, "图片获取失败");
            return;
        }
        // RxPermissions' request emits a single value that is true only when both storage
        // permissions are granted. Anything else shows the no-permission toast.
        Disposable permission = new RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(value -> {
            if (Boolean.TRUE.equals(value)) {
                saveImage2Galler(context, url);
            } else {
                ToastUtils.show(context, R.string.maia_webkit_no_permission_to_write);
            }
        });
        LogUtils.d("checkPermission: " + permission);
    }


    /**
     * 保存图片到图库
     */
    private void saveImage2Galler(Activity activity, String imgUrl) {
        //获取网络图片转换成bitmap后保存到系统相册
        ImageLoaderUtils.getInstance(activity).getBitmap(imgUrl, new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The loaded bitmap goes straight to the gallery save; nothing here keeps it, so
                // onLoadCleared has nothing to release.
                PicCompressUtils.saveBmp2GalleryUnRecycle(activity, resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    //</editor-fold>

    public static BridgeWebView create(Activity activity) {
        // The view is built first; the APM service is optional, and when the route provider
        // returns none, the view is returned without that setup.
        BridgeWebView bridgeWebView = new BridgeWebView(activity);
        APMService apmService = RouteProvider.getInstance().getService(APMService.class);
        if (apmService != null) {
            apmService.initJSOpportunity();
        }
        return bridgeWebView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While scrolling is disabled, only move events are intercepted, which takes them away
        // from child views; down, up and other actions return false. Otherwise the default logic
        // runs.
        if (disableScroll) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * The page's handlers and, for hosts they lack, the handlers registered for this page only.
     */
    private Map<String, IBridgehandler> allHandlers() {
        // currentPageHandlers is copied first and messageHandlers written over it, so for a host
        // in both maps the messageHandlers entry wins, matching the lookup order in
        // handlderMessage.
        Map<String, IBridgehandler> handlers = new java.util.HashMap<>(currentPageHandlers);
        handlers.putAll(messageHandlers);
        return handlers;
    }
}
