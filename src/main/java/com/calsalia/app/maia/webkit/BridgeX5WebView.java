/*
 * Configures a Tencent X5 WebView for JavaScript bridging and routes bridge messages from pages to
 * registered handlers. Every constructor runs init, which sets web settings, appends an app tag to
 * the user agent and installs long-press image saving; create also passes the view to an
 * APMService when one is routed. Requests go through handlderMessage, which checks the page URL
 * against the host whitelist and then looks up a handler by the message host, first in the global
 * map and then in the current-page map. Result and page messages go to every handler in both maps
 * that implements the matching listener, while the scroll and touch overrides feed scroll
 * listeners and the mini-app page lifecycle.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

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
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.ImageLoaderUtils;
import com.calsalia.app.maia.webkit.util.PicCompressUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.disposables.Disposable;

public class BridgeX5WebView extends WebView implements IMaiaWebView {

    /**
     * Activity or other context passed to the constructor; init captures it for the long-press
     * check, which only offers saving when it is a FragmentActivity.
     */
    private Context context;
    private PageScrollListener pageScrollListener;
    private List<ButtonBean> buttonBeans;
    /**
     * Gate for the scroll listener in onScrollChanged; when false the listener is skipped but the
     * mini-app scroll event still fires.
     */
    private boolean scrollMonitor;
    /**
     * When true, onInterceptTouchEvent takes move events itself and skips the superclass handling.
     */
    private boolean disableScroll;
    private boolean webErrorMonitor;
    private String extra;

    /**
     * Holds the success and error flags, which setSuccess and setError always keep opposite to
     * each other.
     */
    private WebViewResult webViewResult = WebViewResult.create();
    /**
     * 关联的Activity或Fragment
     */
    private WeakReference<?> reference;
    /**
     * Starts true, so screenshots count as enabled until setScreenShot turns them off.
     */
    private boolean isScreenShot = true;
    /**
     * 所有的消息放在这
     */
    private Map<String, Message> map = new ArrayMap<>();
    /**
     * 当前页的handler
     */
    private Map<String, IBridgehandler> currentPageHandlers = new ArrayMap<>();
    /**
     * 所有的handler放在这
     */
    private Map<String, IBridgehandler> messageHandlers = new ArrayMap<>();

    /**
     * quickJS 的 IBridgehandler 需要单独保存
     */
    private Map<String, IBridgehandler> mQuickJsHandlers = new ArrayMap<>();
    /**
     * Only stored and returned here; nothing in this class reads it when loading or dispatching.
     */
    private String appKey;

    public BridgeX5WebView(Context context) {
        super(context);
        init(context);
    }

    public BridgeX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BridgeX5WebView(Context context, AttributeSet arg1, int arg2) {
        super(context, arg1, arg2);
        init(context);
    }

    /**
     * All three constructors funnel here, so every instance gets the same settings and user agent
     * tag whichever way it was inflated or built.
     */
    private void init(Context context) {
        this.context = context;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        BridgeUtil.setWebContentsDebuggingEnabled(this);
        BridgeUtil.setLayoutAlgorithm(this);
        this.getSettings().setAllowFileAccess(false);
        this.getSettings().setSaveFormData(true);
        this.getSettings().setSavePassword(false);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setBlockNetworkImage(false);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        this.getSettings().setGeolocationEnabled(true);
        this.setVerticalScrollbarOverlay(true);
        // getPackageInfo can throw NameNotFoundException; the catch then skips only the user agent
        // tag, and the settings after the block still run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // android ua添加WebKit标识
            String ua = "&MAIAWebKit_" + "android" + "_" + packageInfo.packageName + "_" + packageInfo.versionName + "_" + packageInfo.versionCode;
            int paramSpecificLogo = BundleHandlerContainer.getInstance().getParamSpecificLogo();
            // Values 1, 2 and 3 pick FloatWindow, NewUI and MiniApp; 0 and any other value fall
            // through to Default, so exactly one tag is appended.
            switch (paramSpecificLogo) {
                case 1:
                    this.addUserAgentString(ua + "_FloatWindow_" + "3.2.2.8");
                    break;
                case 2:
                    this.addUserAgentString(ua + "_NewUI_" + "3.2.2.8");
                    break;
                case 3:
                    this.addUserAgentString(ua + "_MiniApp" + "_" + "3.2.2.8");
                    break;
                case 0:
                default:
                    this.addUserAgentString(ua + "_Default_" + "3.2.2.8");
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        BridgeUtil.setMixedContentMode(this);
        BridgeUtil.setAcceptThirdPartyCookies(this);
        if (getX5WebViewExtension() != null) {
            LogUtils.i("X5内核已成功加载");
        } else {
            LogUtils.i("X5内核未成功加载");
        }
        // Returning true consumes the long press. For a picture with saving enabled the dialog is
        // shown; otherwise it returns the negation of isLongClickCopy, so with copying enabled it
        // returns false and the default long-press behaviour runs.
        setOnLongClickListener(v -> {
            if (context instanceof FragmentActivity && isNeedSavePicture()) {
                showSavePictureDialog(((FragmentActivity) context));
                return true;
            }
            return !BridgeManager.getInstance().getWebKitConfig().isLongClickCopy;
        });
        setWebChromeClientExtension(new X5WebChromeClientExtension(((FragmentActivity) getContext())));
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    public void setWebSettings(WebSettings webSettings) {
        if (webSettings == null) {
            return;
        }
        BridgeUtil.build(this, webSettings);
    }

    /**
     * Appends rather than replaces: an existing agent "A" becomes "A " plus the new text, and
     * empty input is ignored, so repeated calls keep stacking tags.
     */
    public void addUserAgentString(String userAgent) {
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }
        String oldUA = this.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(oldUA)) {
            this.getSettings().setUserAgentString(userAgent);
        } else {
            this.getSettings().setUserAgentString(oldUA + " " + userAgent);
        }
    }

    /**
     * 添加消息
     */
    public void addMesage(Message message) {
        // Keyed by message ID, so a second message with the same ID replaces the first.
        this.map.put(message.getMessageID(), message);
    }

    /**
     * 添加当前页面的handler
     */
    @Override
    public void setCurrentPageHandlers(Map<String, IBridgehandler> handlers) {
        // Merges into the existing map instead of replacing it, so entries from earlier calls stay
        // until clearCurrentPageHandlers runs.
        this.currentPageHandlers.putAll(handlers);
    }

    /**
     * 获取当前页面的handler
     */
    @Override
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        // Returns the live map, so changes made by the caller affect the lookups in
        // handlderMessage directly.
        return this.currentPageHandlers;
    }

    /**
     * 清除当前页面的handler
     */
    @Override
    public void clearCurrentPageHandlers() {
        currentPageHandlers.clear();
    }

    /**
     * 设置目标URL的应用ID
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 获取目标URL的应用ID
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 注册所有的handler
     */
    @Override
    public void registerHandler(final String pluginMethod, final IBridgehandler bridgehandler, final IBridgehandler quickJsHandler) {
        // A null bridgehandler registers nothing, but a null quickJsHandler is stored as a null
        // entry alongside a non-null bridge handler.
        if (bridgehandler != null) {
            this.messageHandlers.put(pluginMethod, bridgehandler);
            this.mQuickJsHandlers.put(pluginMethod, quickJsHandler);
        }
    }

    @Override
    public void unRegisterHandler(String pluginMethod) {
        // Removes the name from all three maps at once; a null or empty name leaves them
        // untouched.
        if (StringUtils.isNotEmpty(pluginMethod)) {
            this.messageHandlers.remove(pluginMethod);
            this.currentPageHandlers.remove(pluginMethod);
            this.mQuickJsHandlers.remove(pluginMethod);
        }
    }

    public void callbackMessage(Message message) {
        // Does nothing when the container has no callback; otherwise hands the callback this view,
        // the current URL and the message.
        IMessageCallback messageCallback = BundleHandlerContainer.getInstance().getMessageCallback();
        if (messageCallback != null) {
            messageCallback.callback(this, getUrl(), message);
        }
    }

    public Map<String, IBridgehandler> getMessageHandlers() {
        return messageHandlers;
    }

    @Override
    public Map<String, IBridgehandler> getQuickJsHandlers() {
        return mQuickJsHandlers;
    }

    public void handlderMessage(Message message) {
        LogUtils.d(message.toString() + "|" + getUrl());
        //白名单拦截
        String host = message.getHost();
        // The whitelist is checked against the page URL, not the message host; when it fails, an
        // error page event is posted and the JavaScript side gets a parameter-failure callback
        // before any handler is looked up.
        if (HostWhiteListProvider.getInstance().isEnable() && !HostWhiteListProvider.getInstance().has(getUrl())) {
            LogUtils.w("域名无访问jsbridge权限|" + getUrl());
            //没有权限，展示白名单权限错误页
            EventBusUtils.postDelayed(PageMessage.create(IPageListener.PageInfo.empty(), PageMessage.Type.error, PageMessage.ErrorType.noAccess));
            //js回调
            BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_PARAM_FAIL, message.isInvokeFromQuickJs());//参数错误;
            return;
        }
        // A global handler wins over a current-page handler registered under the same host name;
        // the current-page map is consulted only when the global map lacks the key.
        IBridgehandler bridgehandler = this.messageHandlers.containsKey(host) ? this.messageHandlers.get(host) : this.currentPageHandlers.get(host);
        if (bridgehandler != null) {
            LogUtils.d("执行WebPlugin|" + message.toString());
            // A false return means the plugin exists but does not support the requested method,
            // which produces a different callback code from a missing plugin.
            boolean isSuccess = bridgehandler.handler(message);   //插件查找
            if (!isSuccess) {
                LogUtils.d("不支持此方法|" + message.toString());
                BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_METHOD, message.isInvokeFromQuickJs());//不支持此方法
            }
        } else {
            //未找到插件，返回错误提示
            BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_PLUGIN, message.isInvokeFromQuickJs());
            LogUtils.d("不支持WebPlugin|" + message.toString());
        }
    }

    /**
     * response
     */
    public void handlderResultMessage(ResultMessage message) {
        LogUtils.d(String.valueOf(message.getRequestCode()));
        // Iterates a fresh merged copy, so a listener that registers or removes handlers during
        // onResult does not disturb this loop.
        for (Map.Entry<String, IBridgehandler> entry : allHandlers().entrySet()) {
            IBridgehandler value = entry.getValue();
            if (value != null && value instanceof IResultListener) {
                LogUtils.d(message.getRequestCode() + "|" + message.toString());
                ((IResultListener) value).onResult(message);
            }
        }
    }

    /**
     * pageResult
     */
    public void handlderPageMessage(PageMessage message) {
        // Each IPageListener is called once per key it appears under, so an object registered
        // under two names receives the same event twice.
        for (Map.Entry<String, IBridgehandler> entry : allHandlers().entrySet()) {
            IBridgehandler value = entry.getValue();
            if (value != null && value instanceof IPageListener) {
                LogUtils.d(JSON.toJSONString(message));
                // Only the six listed types are dispatched; any other type reaches no listener.
                switch (message.getType()) {
                    case start:
                        ((IPageListener) value).onPageStarted(this, message);
                        break;
                    case url:
                        ((IPageListener) value).onPageUrl(this, message);
                        break;
                    case progress:
                        ((IPageListener) value).onPageProgress(this, message);
                        break;
                    case timer:
                        ((IPageListener) value).onPageTimer(this, message);
                        break;
                    case finished:
                        ((IPageListener) value).onPageFinished(this, message);
                        break;
                    case error:
                        ((IPageListener) value).onPageError(this, message);
                        break;
                }
            }
        }
    }

    /**
     * 关联Activity
     */
    public void connectParent(Activity activity) {
        // A weak reference keeps the view from holding the Activity alive; a later call to either
        // overload replaces the stored parent.
        reference = new WeakReference<>(activity);
    }

    /**
     * Fragment
     */
    public void connectParent(Fragment fragment) {
        reference = new WeakReference<>(fragment);
    }

    /**
     * 设置滚动监听
     */
    public void setOnScrollChangeListener(PageScrollListener pageScrollListener, List<ButtonBean> buttonBeans) {
        // The button list is passed only to onScrollChanged, never to the top and bottom
        // callbacks, which receive null.
        this.pageScrollListener = pageScrollListener;
        this.buttonBeans = buttonBeans;
    }

    /**
     * MiniApp监听滚动
     */
    public void setScrollMonitor(boolean enable) {
        this.scrollMonitor = enable;
    }

    @Override
    public void setSuccess(boolean success) {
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
        // Both loadUrl overloads rewrite the URL through BridgeUtil before loading, so callers
        // always pass the raw address.
        super.loadUrl(BridgeUtil.reWriteUrl(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(BridgeUtil.reWriteUrl(url), additionalHttpHeaders);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollMonitor && pageScrollListener != null) {
            // Bottom is tested first: content height 1000 at scale 2.0 gives 2000, and a view
            // height of 800 scrolled 1200 also gives 2000, so the difference is under 1 and
            // onPageBottom fires. A page that fits exactly at scroll 0 is therefore reported as
            // bottom, not top.
            float height = getContentHeight() * getScale();// 网页内容的实际高度
            float webViewContent = getHeight() + getScrollY(); // WebView高度加滚动距离
            String url = getUrl();
            if (Math.abs(height - webViewContent) < 1f) {
                pageScrollListener.onPageBottom(url, t, oldt, null);
            } else if (getScrollY() == 0) {
                pageScrollListener.onPageTop(url, t, oldt, null);
            } else {
                pageScrollListener.onScrollChanged(url, t, oldt, buttonBeans);
            }
        }
        // Runs on every scroll change, whether or not scrollMonitor is enabled.
        MiniAppPageLifeCycle.PAGE_SCROLL.requestMiniAppPageMethod(this);
    }

    /**
     * 显示保存图片dialog
     */
    private void showSavePictureDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("保存图片到本地");
        // The hit-test extra, which holds the image URL for image hits, is read only when the user
        // confirms, not when the dialog opens.
        builder.setPositiveButton("确认", (dialog, which) -> save(activity, getHitTestResult().getExtra()));
        builder.setNegativeButton("取消", (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * 是否需要保存图片
     *
     * @return 开启长按保存且点击的是图片时返回true
     */
    private boolean isNeedSavePicture() {
        if (!BridgeManager.getInstance().getWebKitConfig().isLongClickSavePicture) {
            return false;
        }
        HitTestResult hitTestResult = getHitTestResult();
        // Covers both a plain image and an image inside a link; other hit types fall back to the
        // copy rule in the long-click listener.
        return hitTestResult.getType() == HitTestResult.IMAGE_TYPE || hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
    }

    /**
     * 保存图片的方法
     */
    private void save(FragmentActivity activity, String url) {
        checkPermission(activity, url);
    }

    @SuppressLint("CheckResult")
    private void checkPermission(FragmentActivity activity, String url) {
        // An empty URL shows a failure toast and skips the permission request entirely.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(activity, "图片获取失败");
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(activity);
        // RxPermissions.request emits a single combined result, so saving goes ahead only when
        // both storage permissions are granted.
        Disposable disposable = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        saveImage2Galler(activity, url);
                    } else {
                        ToastUtils.show(activity, R.string.maia_webkit_no_permission_to_write);
                    }
                });
        LogUtils.d("checkPermission: " + disposable);
    }

    private void saveImage2Galler(Activity activity, String url) {
        // The bitmap arrives asynchronously through the Glide target; onResourceReady writes it to
        // the gallery without recycling it.
        ImageLoaderUtils.getInstance(activity).getBitmap(url, new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                PicCompressUtils.saveBmp2GalleryUnRecycle(activity, resource);
            }

            // The loaded bitmap is not stored anywhere, so there is nothing to release when the
            // load is cleared.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Preferred factory over the bare constructor: when an APMService is routed, the view is
     * registered with it and its JS bridge timing starts; otherwise a plain view is returned.
     */
    public static BridgeX5WebView create(FragmentActivity activity) {
        BridgeX5WebView webView = new BridgeX5WebView(activity);
        APMService apmService = RouteProvider.getInstance().getService(APMService.class);
        if (apmService != null) {
            apmService.addWebViewBridge(webView);
            //初始化jsbridge的时机
            apmService.initJSOpportunity();
        }
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (disableScroll) {
            // While scrolling is disabled, only ACTION_MOVE returns true; down and up events
            // return false and never reach the superclass.
            return e.getAction() == MotionEvent.ACTION_MOVE;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setWebErrorMonitorEnable(boolean enable) {
        this.webErrorMonitor = enable;
    }


    @Override
    public boolean getWebErrorMonitorEnable() {
        return this.webErrorMonitor;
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
    public void setScreenShot(boolean enable) {
        this.isScreenShot = enable;
    }

    @Override
    public boolean isScreenShot() {
        return this.isScreenShot;
    }

    @Override
    public View getWebView() {
        // Exposes this instance as a plain View so code written against the interface can add it
        // to a layout.
        return this;
    }


    /**
     * The page's handlers and, for hosts they lack, the handlers registered for this page only.
     */
    private Map<String, IBridgehandler> allHandlers() {
        // Starts from the current-page entries and then overwrites them with global ones, so on a
        // shared key the global handler is the one kept, matching the lookup order in
        // handlderMessage.
        Map<String, IBridgehandler> handlers = new java.util.HashMap<>(currentPageHandlers);
        handlers.putAll(messageHandlers);
        return handlers;
    }
}
