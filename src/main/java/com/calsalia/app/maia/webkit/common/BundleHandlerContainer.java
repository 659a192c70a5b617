/*
 * Acts as the single process-wide registry for a web container. It holds named bridge handlers,
 * per-page handlers keyed by function, page and global JS interface objects, platform buttons
 * keyed by URL, request interceptors, and many optional callbacks and title-bar defaults. The
 * singleton is built when the class loads, and each setter simply replaces a field, so the last
 * caller wins and unset callbacks read as null. Map and list getters return the live collections,
 * not copies. Page-scoped state has its own clear methods; global state stays until it is removed.
 */
package com.calsalia.app.maia.webkit.common;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.IWebErrorListener;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.IMessageCallback;
import com.calsalia.app.maia.webkit.IPhotoWatermarkCallback;
import com.calsalia.app.maia.webkit.PageScrollListener;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.UnAuthListener;
import com.calsalia.app.maia.webkit.WebPageClosedListener;
import com.calsalia.app.maia.webkit.interceptor.webkit.WebResourceInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BundleHandlerContainer {

    /**
     * Created eagerly at class load, unlike the holder-based singletons in this package.
     */
    private static final BundleHandlerContainer instance = new BundleHandlerContainer();

    /**
     * key: handlerName
     * value: PageHandler
     */
    private Map<String, IBridgehandler> handlers;

    /**
     * key:function
     * vale:handler
     */
    private Map<String, IBridgehandler> currentPageHandlers;

    /**
     * key:JsInterfaceName
     * value:PageJsInterface
     */
    private Map<String, Object> jsInterfaces;

    /**
     * JS interface objects keyed by name; unlike jsInterfaces, clearJsInterfaces leaves them
     * alone, and only clearGlobalJsInterfaces empties them.
     */
    private Map<String,Object> globalJsInterfaces;

    /**
     * 平台按钮
     */
    private Map<String, List<WebBottomButtonBean>> platformButton;

    /**
     * Seeded in the constructor with WebResourceInterceptor.create(), so that interceptor comes
     * first, and added ones follow in insertion order unless the list is changed through
     * getRequestInterceptors().
     */
    private List<RequestInterceptor> requestInterceptorList;

    /**
     * Set to 0 in the constructor and otherwise changed only by setParamSpecificLogo.
     */
    private int mParamSpecificLogo;

    private PageTitleClickListener pageTitleClickListener;
    private PageScrollListener pageScrollListener;
    private IMessageCallback messageCallback;
    private WebPageClosedListener pageClosedListener;
    private WebSettings webSettings;
    private String addUserAgentString;
    private UnAuthListener unAuthListener;
    private DownloadDecider downloadDecider;

    /**
     * Title-bar and status-bar defaults are not set in the constructor, so they read 0 or false
     * until their setters run.
     */
    private int titleMode;
    private int titleTextColor;
    private int titleBarColor;
    private int statusBarColor;
    private boolean statusBarLightMode;


    /**
     * View factories for the loading, network-error and service-error states; each is null until
     * its setter runs.
     */
    private ICreateViewCallback createLoadingViewCallback;
    private ICreateViewCallback createNetErrorViewCallback;
    private ICreateViewCallback createServiceErrorViewCallback;

    //轻应用加载
    private ICreateViewCallback createMiniAppLoadingViewCallback;

    /**
     * Config-aware variants of the view factories above, stored separately; setting one does not
     * set its ICreateViewCallback counterpart.
     */
    private ICreateConfigViewCallback createConfigLoadingViewCallback;
    private ICreateConfigViewCallback createConfigNetErrorViewCallback;
    private ICreateConfigViewCallback createConfigServiceViewCallback;

    /**
     * Two independent progress listeners: this one has a clear method, while mPageProgressListener
     * below has none and stays until it is replaced.
     */
    private IPageProgress mCurrentPageProgressListener;

    private IPageProgress mPageProgressListener;


    private IMaiaFloatWindowCallback mFloatWindowCallback;

    private IPhotoWatermarkCallback mPhotoWatermarkCallback;

    private IWebErrorListener mWebErrorListener;

    /**
     * All collections are created here and no setter replaces them, so the map and list getters
     * never return null.
     */
    private BundleHandlerContainer() {
        handlers = new ArrayMap<>();
        currentPageHandlers = new ArrayMap<>();
        jsInterfaces = new ArrayMap<>();
        globalJsInterfaces = new ArrayMap<>();
        platformButton = new ArrayMap<>();

        requestInterceptorList = new ArrayList<>();
        requestInterceptorList.add(WebResourceInterceptor.create());

        mParamSpecificLogo = 0;

    }

    public static BundleHandlerContainer getInstance() {
        return instance;
    }

    /**
     * 注册全局JS接口
     *
     * @param handler
     * @param handlerName
     */
    public void registerHandler(String handlerName, IBridgehandler handler) {
        // Overwrites any handler already registered under the same name, unlike
        // registerCurrentPageHandler, which keeps the first one.
        handlers.put(handlerName, handler);
    }


    /**
     * 取消注册JS接口
     *
     * @param handlerName
     */
    public void unregisterHandler(String handlerName) {
        // Unregistering an unknown name does nothing.
        if (handlers.containsKey(handlerName)) {
            handlers.remove(handlerName);
        }
    }

    /**
     * 获取loading加载提示
     */
    public ICreateViewCallback getCreateLoadingViewCallback() {
        return this.createLoadingViewCallback;
    }

    /**
     * 设置自定义loading加载视图
     */
    public void setCreateLoadingViewCallback(ICreateViewCallback createLoadingViewCallback) {
        this.createLoadingViewCallback = createLoadingViewCallback;
    }

    /**
     * 获取网路加载错误提示
     */
    public ICreateViewCallback getCreateNetErrorViewCallback() {
        return this.createNetErrorViewCallback;
    }

    /**
     * 设置自定义网络错误视图提示
     */
    public void setCreateNetErrorViewCallback(ICreateViewCallback createNetErrorViewCallback) {
        this.createNetErrorViewCallback = createNetErrorViewCallback;
    }

    /**
     * 获取服务器加载错误提示
     */
    public ICreateViewCallback getCreateServiceErrorViewCallback() {
        return this.createServiceErrorViewCallback;
    }

    /**
     * 设置自定义服务异常视图提示
     */
    public void setCreateServiceErrorViewCallback(ICreateViewCallback createServiceErrorViewCallback) {
        this.createServiceErrorViewCallback = createServiceErrorViewCallback;
    }

    /**
     * 获取轻应用加载提示
     */
    public ICreateViewCallback getCreateMiniAppLoadingViewCallback() {
        // The miniapp loading factory is separate from createLoadingViewCallback; setting one
        // leaves the other unchanged.
        return this.createMiniAppLoadingViewCallback;
    }

    /**
     * 设置轻应用加载提示
     */
    public void setCreateMiniAppLoadingViewCallback(ICreateViewCallback createMiniAppLoadingViewCallback) {
        this.createMiniAppLoadingViewCallback = createMiniAppLoadingViewCallback;
    }

    /**
     * 获取loading加载提示
     */
    public ICreateConfigViewCallback getCreateConfigLoadingViewCallback() {
        return this.createConfigLoadingViewCallback;
    }

    /**
     * 设置自定义loading加载视图
     */
    public void setCreateConfigLoadingViewCallback(ICreateConfigViewCallback createLoadingViewCallback) {
        this.createConfigLoadingViewCallback = createLoadingViewCallback;
    }

    /**
     * 获取网路加载错误提示
     */
    public ICreateConfigViewCallback getCreateConfigNetErrorViewCallback() {
        return this.createConfigNetErrorViewCallback;
    }

    /**
     * 设置自定义网络错误视图提示
     */
    public void setCreateConfigNetErrorViewCallback(ICreateConfigViewCallback createNetErrorViewCallback) {
        this.createConfigNetErrorViewCallback = createNetErrorViewCallback;
    }

    /**
     * 获取服务器加载错误提示
     */
    public ICreateConfigViewCallback getCreateConfigServiceViewCallback() {
        return this.createConfigServiceViewCallback;
    }

    /**
     * 设置自定义服务异常视图提示
     */
    public void setCreateConfigServiceViewCallback(ICreateConfigViewCallback createServiceErrorViewCallback) {
        this.createConfigServiceViewCallback = createServiceErrorViewCallback;
    }

    /**
     * 获取unAuthListener
     */
    public UnAuthListener getUnAuthListener() {
        return unAuthListener;
    }

    /**
     * 设置unAuthListener
     */
    public void setUnAuthListener(UnAuthListener unAuthListener) {
        this.unAuthListener = unAuthListener;
    }

    /**
     * 获取追加的UserAgent字符串
     */
    public String getAddUserAgentString() {
        return addUserAgentString;
    }

    /**
     * 设置webView追加的UserAgent字符串
     */
    public void setAddUserAgentString(String addUserAgentString) {
        // Stored as given; null or empty is accepted and simply returned by
        // getAddUserAgentString().
        this.addUserAgentString = addUserAgentString;
    }

    /**
     * Returns the live handlers map, so edits made through it change the registry directly.
     */
    public Map<String, IBridgehandler> getRegisterHandler() {
        return this.handlers;
    }

    public int getTitleMode() {
        return titleMode;
    }

    public void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public boolean isStatusBarLightMode() {
        return statusBarLightMode;
    }

    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.statusBarLightMode = statusBarLightMode;
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    public PageScrollListener getPageScrollListener() {
        return this.pageScrollListener;
    }

    public WebPageClosedListener getPageClosedListener() {
        return this.pageClosedListener;
    }

    /**
     * 设置页面关闭监听
     *
     * @param pageClosedListener
     */
    public void setPageClosedListener(WebPageClosedListener pageClosedListener) {
        this.pageClosedListener = pageClosedListener;
    }

    /**
     * 清除页面关闭监听
     */
    public void clearPageClosedListener() {
        // Besides setPageClosedListener(null), this is the only way to drop the listener.
        this.pageClosedListener = null;
    }

    public PageTitleClickListener getPageTitleClickListener() {
        return this.pageTitleClickListener;
    }

    public void setPageTitleClickListener(PageTitleClickListener pageTitleClickListener) {
        this.pageTitleClickListener = pageTitleClickListener;
    }

    /**
     * 注入全局JS接口
     *
     * @param interFace
     * @param interFaceName
     */
    public void addGlobalJsInterface(Object interFace, String interFaceName) {
        // The object comes first in the arguments, but the map key is the name; a second interface
        // under the same name replaces the first.
        globalJsInterfaces.put(interFaceName,interFace);
    }

    /**
     * 清除全局接口
     */
    public void clearGlobalJsInterfaces() {
        globalJsInterfaces.clear();
    }

    /**
     * 获取全局注入JS接口
     */
    public Map<String, Object> getGlobalJsInterfaces() {
        // Live map, so entries added later also appear in it.
        return globalJsInterfaces;
    }


    /**
     * 注入JS接口
     *
     * @param interFace
     * @param interFaceName
     */
    public void addJsInterface(Object interFace, String interFaceName) {
        // Same name-keyed replacement as the global map, but clearJsInterfaces() drops these
        // entries.
        jsInterfaces.put(interFaceName,interFace);
    }

    /**
     * 清除页面注入JS接口
     */
    public void clearJsInterfaces() {
        jsInterfaces.clear();
    }

    /**
     * 获取页面注入JS接口
     */
    public Map<String, Object> getJsInterfaces() {
        // Live map that clearJsInterfaces() empties; anyone holding it sees that change.
        return jsInterfaces;
    }

    /**
     * 清除当前页面Handler接口
     */
    public void clearCurrentPageHandlers() {
        // Emptying this map is the only way a function already registered here can get a new
        // handler, since registerCurrentPageHandler ignores existing keys.
        currentPageHandlers.clear();
    }

    /**
     * 获取页面Handler接口
     */
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        return currentPageHandlers;
    }

    public void registerCurrentPageHandler(String function, IBridgehandler handler) {
        // First registration wins: registering "share" twice keeps the first handler until
        // clearCurrentPageHandlers() runs.
        if (currentPageHandlers.containsKey(function)) {
            //已经有当前页面的接口
            return;
        } else {
            currentPageHandlers.put(function, handler);
        }
    }

    /**
     * 设置webView的WebSettings
     *
     * @param webSettings
     */
    public void setWebSettings(WebSettings webSettings) {
        // Replaces the whole settings object; nothing is merged with an earlier value.
        this.webSettings = webSettings;
    }

    /**
     * 获取webView的WebSettings
     */
    public WebSettings getWebSettings() {
        return this.webSettings;
    }

    /**
     * 获取webView监听的消息回调类
     */
    public IMessageCallback getMessageCallback() {
        return this.messageCallback;
    }

    /**
     * 设置webView监听的消息回调类
     *
     * @param messageCallback
     */
    public void setMessageCallback(IMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }


    public void addPlatformButtons(String key, List<WebBottomButtonBean> buttons) {
        // Buttons are stored under the given key, and getPlatformButtons looks them up by raw URL,
        // so the key has to be that exact URL string to be found.
        platformButton.put(key, buttons);
    }

    /**
     * 清理平台按钮
     */
    public void removePlatformButtons(String key) {
        // Removing a key with no buttons does nothing; removeAllPlatformButtons() empties all
        // keys.
        platformButton.remove(key);
    }

    /**
     * 清理全部平台按钮
     */
    public void removeAllPlatformButtons() {
        platformButton.clear();
    }


    /**
     * 获取平台按钮
     *
     * @param raw_url
     */
    public List<WebBottomButtonBean> getPlatformButtons(String raw_url) {
        // Returns null when no buttons are stored for the URL; the lookup is exact, with no
        // normalisation.
        return platformButton.get(raw_url);
    }


    public int getParamSpecificLogo() {
        return mParamSpecificLogo;
    }

    public void setParamSpecificLogo(int mParamSpecificLogo) {
        this.mParamSpecificLogo = mParamSpecificLogo;
    }

    /**
     * @param downloadDecider H5下载文件时的处理策略
     */
    public void setDownloadDecider(DownloadDecider downloadDecider) {
        this.downloadDecider = downloadDecider;
    }

    /**
     * @return H5下载文件时的处理策略
     */
    public DownloadDecider getDownloadDecider() {
        return downloadDecider;
    }

    /**
     * @return 当前Activity进度监听
     */
    public IPageProgress getCurrentPageProgressListener() {
        return mCurrentPageProgressListener;
    }

    /**
     * 设置当前Activity 进度监听
     *
     * @param mCurrentPageProgressListener
     */
    public void setCurrentPageProgressListener(IPageProgress mCurrentPageProgressListener) {
        this.mCurrentPageProgressListener = mCurrentPageProgressListener;
    }

    /**
     * 清除当前Activity 进度监听
     */
    public void clearCurrentPageProgressListener() {
        // Clears only the current-page listener; mPageProgressListener is unaffected.
        this.mCurrentPageProgressListener = null;
    }

    /**
     * 获取进度监听
     *
     * @return mPageProgressListener
     */
    public IPageProgress getPageProgressListener() {
        return mPageProgressListener;
    }

    /**
     * 设置进度监听
     *
     * @param mPageProgressListener
     */
    public void setPageProgressListener(IPageProgress mPageProgressListener) {
        this.mPageProgressListener = mPageProgressListener;
    }

    public IMaiaFloatWindowCallback getFloatWindowCallback() {
        return mFloatWindowCallback;
    }

    public void setFloatWindowCallback(IMaiaFloatWindowCallback mFloatWindowCallback) {
        this.mFloatWindowCallback = mFloatWindowCallback;
    }

    /**
     * Returns the live list, including the default interceptor added in the constructor.
     */
    public List<RequestInterceptor> getRequestInterceptors(){
        return  requestInterceptorList;
    }

    public void addRequestInterceptor(RequestInterceptor interceptor){
        // Appends after the existing interceptors without a duplicate check, so adding one twice
        // stores it twice.
        requestInterceptorList.add(interceptor);
    }

    /**
     * 设置图片转水印的回调
     * @param callback
     */
    public void registerPhotoWatermark(IPhotoWatermarkCallback callback){
        // Replaces any earlier watermark callback; only one is held.
        this.mPhotoWatermarkCallback = callback;
    }

    /**
     * 获取图片转水印监听
     */
    public IPhotoWatermarkCallback getPhotoWatermarkCallback(){
        return mPhotoWatermarkCallback;
    }

    /**
     * 设置H5错误监听回调
     * @param listener
     */
    public void registerWebErrorListener(IWebErrorListener listener){
        // Replaces any earlier error listener; only one is held.
        this.mWebErrorListener = listener;
    }


    /**
     * 获取H5错误监听回调
     */
    public IWebErrorListener getWebErrorListener(){
        return mWebErrorListener;
    }
}
