/*
 * Declares the web container service that other modules obtain as an ARouter provider. It covers
 * one-time setup (initWebkit, enableX5, the white list), the JavaScript bridge in both directions,
 * and launching pages as activities, mini apps, fragments or float windows. Inbound traffic uses
 * registered handlers and interface objects, and outbound messages go through callJs. It also has
 * hooks for web clients, listeners, placeholder views, downloads and login results. Many members
 * come in global and current-page pairs, such as registerHandler and registerCurrentPageHandler.
 * Only signatures are given, so ordering and threading rules belong to the implementation.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.IWebErrorListener;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.webkit.AuthCodeInfo;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.ILoginInfo;
import com.calsalia.app.maia.webkit.IMessageCallback;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.IMiniAppLaunchCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.IPhotoWatermarkCallback;
import com.calsalia.app.maia.webkit.PageScrollListener;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.TokenInfo;
import com.calsalia.app.maia.webkit.UnAuthListener;
import com.calsalia.app.maia.webkit.UserInfo;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * As an IProvider, an implementation is found through ARouter's service lookup and receives
 * IProvider's init(Context) callback.
 */
public interface JsBridgeService extends IProvider {

    /**
     * Takes the Application rather than an Activity, so it can run during application startup
     * before any page exists.
     */
    void initWebkit(WebKitConfig webKitConfig, Application pApplication);

    void whiteList(boolean isCheckWhiteList);

    void enableX5(Application application);

    void setILoginInfo(ILoginInfo iLoginInfo);

    void registerHandler(String handlerName, IBridgehandler pHandler);

    /**
     * Bulk form of registerHandler, keyed by handler name; the wildcard type lets a map typed with
     * a concrete handler subclass be passed directly.
     */
    void registerHandler(Map<String, ? extends IBridgehandler> mapInterface);

    /**
     * Argument order is object then name, the reverse of registerHandler's name then handler.
     */
    void addGlobalJsInterface(Object pJsInterface, String pInterfaceName);

    void addGlobalJsInterface(Map<String, Object> mapInterface);

    void addJsInterface(Object pJsInterface, String pInterfaceName);

    void addJsInterface(Map<String, Object> mapInterface);

    void callJs(String pMsgType);

    void callJs(String pMsgType, String pData);

    void callJs(String pMsgType, boolean needCallback);

    /**
     * Fullest of the four callJs overloads; the others drop the data string, the callback flag, or
     * both. All return void, so any reply must come back through a registered callback rather than
     * a return value.
     */
    void callJs(String pMsgType, String pData, boolean needCallback);

    void registerWebErrorListener(IWebErrorListener iWebErrorListener);

    void registerUnauthListener(UnAuthListener unAuthListener);

    void addUserAgentString(String pUserAgentString);

    void addWhiteList(Collection<String> pList);

    /**
     * WebSettings here is the project's own entity type, not android.webkit.WebSettings;
     * registerWebSettings takes the same type.
     */
    void setWebSettings(WebSettings pWebSettings);

    void setTitleStyle(WebTitleStyle pWebTitleStyle);

    /**
     * Varargs, so a call with no buttons is legal.
     */
    void setTitleButton(WebTitleButton... pWebTitleButton);

    void openPage(Context pContext, String pUrl);

    void openPage(Context pContext, Bundle pBundle);

    void openPageWithFlag(Activity pActivity, Bundle pBundle, int flag);

    void openPageWithFlag(Context pContext, Bundle pBundle, int flag);

    void openPage(Activity pActivity, Bundle pBundle);

    void openPage(Activity activity, String pUrl);

    void open(Context pContext, String pUrl, String pTitle);

    void open(Context pContext, Bundle pBundle, String pUrl);

    /**
     * Deprecated Context form; the Activity overload with the same remaining parameters is not
     * deprecated.
     */
    @Deprecated
    void openPageAsMiniApp(Context pContext, Bundle pBundle);

    void openPageAsMiniApp(Activity pActivity, Bundle pBundle);

    @Deprecated
    void openPageAsMiniApp(Context context, Bundle pBundle, IMiniAppLaunchCallback pMiniAppLaunchCallback);

    void openPageAsMiniApp(Activity pActivity, Bundle pBundle, IMiniAppLaunchCallback pMiniAppLaunchCallback);

    /**
     * Same parameters as the Activity openPageAsMiniApp with a launch callback, under a separate
     * Stand name, as with openPageAsMiniAppTestStand.
     */
    void openPageAsMiniAppStand(Activity pActivity, Bundle pBundle, IMiniAppLaunchCallback pMiniAppLaunchCallback);

    void open(Context pContext, Bundle pBundle, int requestCode, String pUrl, NavCallback callback);

    void open(Context pContext, Bundle pBundle, int requestCode, String pUrl);

    void openPage(Activity activity, Bundle bundle, int requestCode);

    void open(Activity pActivity, Bundle pBundle, int requestCode, String pUrl);

    /**
     * Widest open overload: adds enter and exit animation ints and an ARouter NavCallback, which
     * reports navigation outcomes such as found, lost and arrival.
     */
    void open(Activity pActivity, Bundle pBundle, int requestCode, String pUrl, int pInAnim, int pOutAnim, NavCallback callback);

    void open(Activity pActivity, Bundle pBundle, String pUrl);

    /**
     * Same parameter types as open(Activity, Bundle, int, String) but with requestCode after the
     * URL; both orders exist side by side.
     */
    void open(Activity pActivity, Bundle pBundle, String pUrl, int requestCode);

    void open(Activity activity, String pUrl, String pTitle);

    void open(Activity activity, Bundle pBundle, String pUrl, int requestCode, NavCallback callback);

    void addJsFragment(FragmentManager pFragmentManager, @IdRes int containerViewId, String fragmentUrl, Bundle fragmentParams);

    void replaceJsFragment(FragmentManager pFragmentManager, @IdRes int containerViewId, String fragmentUrl);

    void replaceJsFragment(FragmentManager pFragmentManager, @IdRes int containerViewId, Bundle fragmentParams);

    void registerCurrentPageHandler(String handlerName, IBridgehandler pHandler);

    void registerCurrentPageHandler(Map<String, ? extends IBridgehandler> mapInterface);

    /**
     * Takes only a name; there is no separate current-page unregister.
     */
    void unregisterHandler(String handlerName);

    void setCurrentPageClosedListener(WebPageClosedListener pListener);

    void setPageTitleClickListener(PageTitleClickListener pListener);

    void setPageScrollListener(PageScrollListener pListener);

    void setPageProgressListener(IPageProgress pListener);

    void setCurrentPageProgressListener(IPageProgress pListener);

    void setJsBridgeMessageCallback(IMessageCallback pIMessageCallback);

    /**
     * Parameterless counterparts of the client setters that follow.
     */
    void setBridgeWebViewClientDefault();

    void setBridgeWebChromeClientDefault();

    void setBridgeWebViewClient(WebViewClient pWebViewClient);

    void setBridgeWebChromeClient(WebChromeClient pWebChromeClient);

    /**
     * The X5 setters take com.tencent.smtt.sdk client types, which are separate classes from
     * android.webkit's, hence their own methods.
     */
    void setBridgeX5WebViewClient(com.tencent.smtt.sdk.WebViewClient pWebViewClient);

    void setBridgeX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient pWebChromeClient);

    void openPageFloatWindow(Activity pActivity, Bundle pBundle, WebFloatBean pFloatBean);

    void openPageFloatWindow(Context pContext, Bundle pBundle, WebFloatBean pFloatBean);

    void openPageFloatWindow(Activity pActivity, WebFloatBean pFloatBean);

    void openPageFloatWindow(Context pContext, WebFloatBean pFloatBean);

    boolean isMiniApp(String pUrl);

    void setDownFileType(DownFileType downFileType);

    void setDownloadDecider(DownloadDecider downloadDecider);

    void clearFloatWindowBall();

    void hideFloatWindowBall();

    void showFloatWindowBall();

    void setFloatWindowCallback(IMaiaFloatWindowCallback iMaiaFloatWindowCallback);

    /**
     * These factories use ICreateConfigViewCallback, while the registerLoadingView family near the
     * end uses ICreateViewCallback; both families exist together.
     */
    void registerConfigNetErrorView(final ICreateConfigViewCallback callback);

    void registerConfigServiceErrorView(final ICreateConfigViewCallback callback);

    void registerConfigLoadingView(final ICreateConfigViewCallback callback);

    /**
     * Pushes login, user and auth-code results into the service; logout and the two finish methods
     * take no page reference, so the implementation decides which page they apply to.
     */
    void callbackLoginInfo(TokenInfo token);

    void callbackUserInfo(UserInfo userInfo);

    void callbackAuthCodeInfo(AuthCodeInfo authCodeInfo);

    void logout();

    void finishPage();

    void finishPageWithJsResult(String message);

    void loadUrl(LoadInfo loadInfo);

    void registerInterceptor(RequestInterceptor requestInterceptor);

    /**
     * Test variants keyed by a miniAppType string instead of a Bundle; the widest adds a Bundle
     * plus separate post-message and load-message callbacks.
     */
    void openPageAsMiniAppTest(Activity activity, String miniAppType);

    void openPageAsMiniAppTest(Activity activity, String miniAppType, IMiniAppLoadMessageCallback callback);

    void openPageAsMiniAppTestStand(Activity activity, String miniAppType, IMiniAppLoadMessageCallback callback);

    void openPageAsMiniAppTest(Activity activity, String miniAppType, Bundle bundle, IMiniAppCallback postMessage, IMiniAppLoadMessageCallback loadMessage);

    void call(FunType funType);

    void registerPhotoWatermark(IPhotoWatermarkCallback callback);

    /**
     * Buttons are registered under a handlePlatform string; the unregister overloads take that
     * same string or no argument.
     */
    void registerPlatformButtons(String handlePlatform, List<WebBottomButtonBean> buttons);

    void unRegisterPlatformButtons();

    void unRegisterPlatformButtons(String handlePlatform);

    void registerMiniAppLoadingView(ICreateViewCallback createViewCallback);

    void registerLoadingView(ICreateViewCallback createViewCallback);

    void registerServiceErrorView(ICreateViewCallback createViewCallback);

    void registerNetErrorView(ICreateViewCallback createViewCallback);

    void registerWebSettings(WebSettings webSettings);
}
