/*
 * Implements the JsBridge service as a facade that forwards each host-app call to the web-kit
 * module's singletons instead of holding state of its own. Settings, listeners and view factories
 * are stored in shared holders such as BundleHandlerContainer, BridgeClientProvider,
 * HostWhiteListProvider and the WebKitConfig that BridgeManager returns, where web pages read them
 * later. Runtime commands for pages already open (close, load a URL, call into JavaScript, title
 * style, settings, login results) are posted as events on the default EventBus. Page openings are
 * built as ARouter navigations, with a single URL wrapped in a Bundle under the key "url".
 * initWebkit wires up the managers from one WebKitConfig, and enableX5 separately starts loading
 * the X5 engine on a background thread.
 */
package com.calsalia.app.maia.webkit.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.IWebErrorListener;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.entity.JsMessage;
import com.calsalia.app.maia.base.entity.JsMessageWhenPageFinish;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.base.util.LogUtils;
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
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.DownFileTypeProvider;
import com.calsalia.app.maia.webkit.common.HostWhiteListProvider;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerStand;
import com.calsalia.app.maia.webkit.mini.update.MiniAppEnvSettings;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineEnvSettings;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers this implementation with ARouter under the SERVICE_JSBRIDGE path, so it can be looked
 * up as a service through that path or through the JsBridgeService interface.
 */
@Route(path = BaseConstant.ServicePath.SERVICE_JSBRIDGE)
public class JsBridgeServiceImpl implements JsBridgeService {

    @Override
    public void init(Context context) {
        // Only logs; the module's real setup happens in initWebkit, which needs the WebKitConfig
        // and the Application.
        LogUtils.d("init");
    }

    @Override
    public void initWebkit(WebKitConfig config, Application application) {
        // BridgeManager receives the config first, then both mini-app page managers get the
        // Application, the offline and mini-app environments are copied from fastAppEnv and
        // miniAppEnv, and the float-window parts are prepared; a null config throws
        // NullPointerException no later than the read of fastAppEnv.
        BridgeManager.getInstance().init(config);
        MiniAppPageManager.getInstance().init(application);
        MiniAppPageManagerStand.getInstance().init(application);
        BridgeOffLineEnvSettings.getInstance().setModuleEnv(config.fastAppEnv);
        MiniAppEnvSettings.getInstance().setModuleEnv(config.miniAppEnv);
        FloatWindowManager.getInstance().init();
        // The page stack behind the float window gets the Application and the config's
        // floatWindowCount.
        JsBridgeStackManager.get().iniPageStack(application, config.floatWindowCount);
        // The device id is set up through DeviceService, which is fetched from RouteProvider at
        // call time rather than held in a field.
        RouteProvider.getInstance().getService(DeviceService.class).initDeviceId(application);
    }

    @Override
    public void enableX5(Application application) {
        // Returns as soon as doEnableX5 has started its loader thread, so X5 may still be loading
        // when the caller continues.
        doEnableX5(application);
    }


    @Override
    public void registerHandler(String appealcode, IBridgehandler bridgehandler) {
        BundleHandlerContainer.getInstance().registerHandler(appealcode, bridgehandler);
    }

    @Override
    public void registerHandler(Map<String, ? extends IBridgehandler> bridgehandlerMap) {
        // A null or empty map does nothing; otherwise each entry goes through the single-handler
        // overload in the map's iteration order, exactly as if registered one by one.
        if (bridgehandlerMap != null && !bridgehandlerMap.isEmpty()) {
            for (String key : bridgehandlerMap.keySet()) {
                registerHandler(key, bridgehandlerMap.get(key));
            }
        }
    }

    @Override
    public void registerCurrentPageHandler(String appealcode, IBridgehandler bridgehandler) {
        // Goes to the container's current-page registration, a separate entry point from
        // registerHandler.
        BundleHandlerContainer.getInstance().registerCurrentPageHandler(appealcode, bridgehandler);
    }

    @Override
    public void registerCurrentPageHandler(Map<String, ? extends IBridgehandler> bridgehandlerMap) {
        if (bridgehandlerMap != null && !bridgehandlerMap.isEmpty()) {
            for (String key : bridgehandlerMap.keySet()) {
                registerCurrentPageHandler(key, bridgehandlerMap.get(key));
            }
        }
    }

    @Override
    public void unregisterHandler(String appealcode) {
        BundleHandlerContainer.getInstance().unregisterHandler(appealcode);
    }

    @Override
    public void addJsInterface(Object object, String name) {
        // The single overload takes the object first and the JavaScript name second.
        BundleHandlerContainer.getInstance().addJsInterface(object, name);
    }

    @Override
    public void addJsInterface(Map<String, Object> objectMap) {
        if (objectMap != null && !objectMap.isEmpty()) {
            for (String key : objectMap.keySet()) {
                // Map keys are the names and values the objects, so the pair is swapped here to
                // fit the (object, name) order.
                addJsInterface(objectMap.get(key), key);
            }
        }

    }

    @Override
    public void addGlobalJsInterface(Object object, String name) {
        // The global variant feeds the container's addGlobalJsInterface rather than
        // addJsInterface.
        BundleHandlerContainer.getInstance().addGlobalJsInterface(object, name);
    }

    @Override
    public void addGlobalJsInterface(Map<String, Object> objectMap) {
        // Same null/empty guard and per-entry forwarding as the other map overloads.
        if (objectMap != null && !objectMap.isEmpty()) {
            for (String key : objectMap.keySet()) {
                addGlobalJsInterface(objectMap.get(key), key);
            }
        }
    }

    /**
     * 使用 replace的方式添加Fragment
     *
     * @param fragmentManager
     * @param containerViewId
     * @param url
     */
    @Override
    public void replaceJsFragment(FragmentManager fragmentManager, int containerViewId, String url) {
        // Uses the same "url" key as the open overloads that take a URL, then reuses the Bundle
        // overload so both paths build the fragment the same way.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        replaceJsFragment(fragmentManager, containerViewId, bundle);

    }

    /**
     * 使用 replace的方式添加Fragment
     *
     * @param fragmentManager
     * @param containerViewId
     * @param bundle
     */
    @Override
    public void replaceJsFragment(FragmentManager fragmentManager, int containerViewId, Bundle bundle) {
        // ARouter's navigation() without a context returns the object for the fragment route,
        // which is cast to an androidx Fragment and given the bundle as its arguments.
        Fragment fragment = (Fragment) ARouter.getInstance().build("/maia_jsbridge/page/jsbridgefragment")
                .with(bundle).navigation();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        // commitAllowingStateLoss lets the transaction run even after the host's state has been
        // saved, where commit() would throw IllegalStateException; the change may be lost if that
        // state is later restored.
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * 使用 add的方式添加Fragment
     *
     * @param fragmentManager
     * @param containerViewId
     * @param tag
     * @param bundle
     */
    @Override
    public void addJsFragment(FragmentManager fragmentManager, int containerViewId, String tag, Bundle bundle) {
        // The tag is attached to the ARouter Postcard; the add call below is made without a
        // fragment tag.
        Fragment fragment = (Fragment) ARouter.getInstance().build("/maia_jsbridge/page/jsbridgefragment")
                .setTag(tag)
                .with(bundle).navigation();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Unlike replace, add keeps any fragments already in the container and puts the new one
        // above them.
        fragmentTransaction.add(containerViewId, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void openPage(Context context, Bundle bundle) {
        // Every openPage overload targets the "/maia_jsbridge/page/jsbridge" route through one of
        // the open methods; whether a Context or an Activity is passed decides which ARouter
        // navigation overload runs.
        open(context, bundle, "/maia_jsbridge/page/jsbridge");

    }

    @Override
    public void openPage(Context context, String url) {
        open(context, url, "/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity activity, String url) {
        open(activity, url, "/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity activity, Bundle bundle) {
        open(activity, bundle, "/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity activity, Bundle bundle, int requestCode) {
        // Passing the requestCode makes ARouter start the page for a result, delivered to the
        // given Activity.
        open(activity, bundle, "/maia_jsbridge/page/jsbridge", requestCode);
    }

    /**
     * 以指定 flag 的方式打开页面
     *
     * @param context
     * @param bundle
     * @param flag
     */
    @Override
    public void openPageWithFlag(Context context, Bundle bundle, int flag) {
        // The flag is applied through withFlags, which sets the Intent flags of the navigation.
        open(context, bundle, flag, "/maia_jsbridge/page/jsbridge");
    }

    /**
     * 以指定 flag 的方式打开页面
     *
     * @param activity
     * @param bundle
     * @param flag
     */
    @Override
    public void openPageWithFlag(Activity activity, Bundle bundle, int flag) {
        open(activity, bundle, flag, "/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPageAsMiniApp(Context context, Bundle bundle, IMiniAppLaunchCallback callback) {
        // The mini-app overloads all delegate to openPageAsMiniAppEntry; those without a launch
        // callback pass null.
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(context, bundle, callback);
    }

    @Override
    public void openPageAsMiniApp(Context context, Bundle bundle) {
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(context, bundle, null);
    }

    @Override
    public void openPageAsMiniApp(Activity activity, Bundle bundle, IMiniAppLaunchCallback callback) {
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(activity, bundle, callback);
    }

    @Override
    public void openPageAsMiniApp(Activity activity, Bundle bundle) {
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(activity, bundle, null);
    }

    @Override
    public void openPageAsMiniAppStand(Activity activity, Bundle bundle, IMiniAppLaunchCallback callback) {
        // The Stand variant uses MiniAppPageManagerStand, the second manager that initWebkit also
        // initialises with the Application.
        MiniAppPageManagerStand.getInstance().openPageAsMiniAppEntry(activity, bundle, callback);
    }

    /**
     * 以小程序的方式打开网页
     *
     * @param activity
     * @param url      识别标记
     */
    @Override
    public void openPageAsMiniAppTest(Activity activity, String url) {
        // The test entries pass the URL as an identification marker and null for the bundle and
        // mini-app callback, and here also for the load-message callback.
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity, url, null, null, null);
    }

    /**
     * 以小程序的方式打开网页
     *
     * @param activity
     * @param url      识别标记
     * @param callback 回调函数
     */
    @Override
    public void openPageAsMiniAppTest(Activity activity, String url, IMiniAppLoadMessageCallback callback) {
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity, url, null, null, callback);
    }

    /**
     * 以小程序的方式打开网页
     *
     * @param activity
     * @param url      识别标记
     * @param callback 回调函数
     */
    @Override
    public void openPageAsMiniAppTestStand(Activity activity, String url, IMiniAppLoadMessageCallback callback) {
        // Same test entry, but on the Stand manager.
        MiniAppPageManagerStand.getInstance().openPageAsMiniAppTestEntry(activity, url, null, null, callback);
    }

    /**
     * 以小程序的方式打开网页
     *
     * @param activity
     * @param url             识别标记
     * @param bundle          传递的参数
     * @param miniAppCallback 小程序回调
     * @param callback        回调函数
     */
    @Override
    public void openPageAsMiniAppTest(Activity activity, String url, Bundle bundle, IMiniAppCallback miniAppCallback, IMiniAppLoadMessageCallback callback) {
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity, url, bundle, miniAppCallback, callback);
    }

    @Override
    public boolean isMiniApp(String url) {
        // Returns false for a null or empty URL, for one that BridgeLocalOfflineModel cannot
        // parse, and for one without a URL type; only a parsed type equal to UrlType.MINI_APP
        // gives true. For example, "" returns false before any parsing.
        if (TextUtils.isEmpty(url)) return false;
        BridgeLocalOfflineModel bridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(url);
        if (bridgeLocalOfflineModel == null) return false;
        if (bridgeLocalOfflineModel.getUrlType() == null) return false;

        return bridgeLocalOfflineModel.getUrlType() == UrlType.MINI_APP;
    }

    @Override
    public void finishPage() {
        // Closing is not done here: FunType.close is posted on EventBus, and the page subscribers
        // react to it.
        call(FunType.close);
    }

    @Override
    public void finishPageWithJsResult(String jsResult) {
        // Posts only the result wrapper; no FunType.close is posted by this method.
        EventBus.getDefault().post(new JsMessageWhenPageFinish(jsResult));
    }


    /**
     * 主动进行回调Js
     *
     * @param name
     * @param args
     */
    @Override
    public void callJs(String name, String args) {
        // The two-argument form logs and then always posts the non-sticky event.
        LogUtils.d("JsBridgeService callJs \n"
                + " method: " + name + "\n"
                + " param: " + args);
        callJs(name, args, false);
    }


    @Override
    public void callJs(String name, String args, boolean isSticky) {
        // A sticky post is kept by EventBus and delivered to subscribers that register later, so a
        // page subscribing after the call still receives it; only the latest sticky event of each
        // class is kept, so two sticky calls in a row leave only the second for late subscribers.
        // A normal post reaches only subscribers registered at that moment.
        if (isSticky) {
            LogUtils.d("EventBus postSticky \n"
                    + " method: " + name + "\n"
                    + " param: " + args);
            EventBus.getDefault().postSticky(new JsCallbakStickyMessage(name, args));
        } else {
            LogUtils.d("EventBus post \n"
                    + " method: " + name + "\n"
                    + " param: " + args);
            EventBus.getDefault().post(new JsCallbakNormalMessage(name, args));
        }

    }

    /**
     * 不传递参数没有回调
     *
     * @param name
     */
    @Override
    public void callJs(String name) {
        // The forms without arguments post JsMessage, a different event class from the argument
        // forms, so subscribers tell them apart by type.
        callJs(name, false);
    }


    /**
     * 不传递参数没有回调 加入sticky
     *
     * @param name
     */
    @Override
    public void callJs(String name, boolean isSticky) {
        if (isSticky) {
            EventBus.getDefault().postSticky(new JsMessage(name));
        } else {
            EventBus.getDefault().post(new JsMessage(name));
        }
    }


    /**
     * 通过EventBus 回调
     *
     * @param funType
     */
    @Override
    public void call(FunType funType) {
        // The FunType value itself is the event; receivers pick the action from it.
        EventBus.getDefault().post(funType);
    }

    /**
     * 动态切换URL
     *
     * @param info url的相关信息
     */
    @Override
    public void loadUrl(LoadInfo info) {
        // The URL switch is posted as a LoadInfo event and applied by whichever page receives it.
        EventBus.getDefault().post(info);
    }

    /**
     * 设置Loading界面
     *
     * @param iCreateViewCallback
     */
    @Override
    public void registerLoadingView(ICreateViewCallback iCreateViewCallback) {
        // The view factories are only stored here; the container keeps separate slots for loading,
        // network-error, service-error and mini-app loading views.
        BundleHandlerContainer.getInstance().setCreateLoadingViewCallback(iCreateViewCallback);
    }

    /**
     * 设置断网界面
     *
     * @param iCreateViewCallback
     */
    @Override
    public void registerNetErrorView(ICreateViewCallback iCreateViewCallback) {
        BundleHandlerContainer.getInstance().setCreateNetErrorViewCallback(iCreateViewCallback);
    }

    /**
     * 设置服务异常界面
     *
     * @param iCreateViewCallback
     */
    @Override
    public void registerServiceErrorView(ICreateViewCallback iCreateViewCallback) {
        BundleHandlerContainer.getInstance().setCreateServiceErrorViewCallback(iCreateViewCallback);
    }

    /**
     * 设置小程序Loading界面
     *
     * @param iCreateViewCallback
     */
    @Override
    public void registerMiniAppLoadingView(ICreateViewCallback iCreateViewCallback) {
        BundleHandlerContainer.getInstance().setCreateMiniAppLoadingViewCallback(iCreateViewCallback);
    }

    /**
     * 设置自定义的标题栏的loading界面
     *
     * @param iCreateConfigViewCallback
     */
    @Override
    public void registerConfigLoadingView(ICreateConfigViewCallback iCreateConfigViewCallback) {
        // The config variants take ICreateConfigViewCallback and fill a parallel set of slots for
        // pages with a custom title bar.
        BundleHandlerContainer.getInstance().setCreateConfigLoadingViewCallback(iCreateConfigViewCallback);
    }

    /**
     * 设置自定义的标题的脱网界面
     *
     * @param iCreateConfigViewCallback
     */
    @Override
    public void registerConfigNetErrorView(ICreateConfigViewCallback iCreateConfigViewCallback) {
        BundleHandlerContainer.getInstance().setCreateConfigNetErrorViewCallback(iCreateConfigViewCallback);
    }

    /**
     * 设置自定义的标题的服务异常界面
     *
     * @param iCreateConfigViewCallback
     */
    @Override
    public void registerConfigServiceErrorView(ICreateConfigViewCallback iCreateConfigViewCallback) {
        BundleHandlerContainer.getInstance().setCreateConfigServiceViewCallback(iCreateConfigViewCallback);
    }

    /**
     * 注册网页错误监听
     *
     * @param webErrorListener
     */
    @Override
    public void registerWebErrorListener(IWebErrorListener webErrorListener) {
        // Web error listeners are handed to the container's registerWebErrorListener.
        BundleHandlerContainer.getInstance().registerWebErrorListener(webErrorListener);
    }

    /**
     * 注册未授权监听，并开启未授权拦截
     *
     * @param unAuthListener
     */
    @Override
    public void registerUnauthListener(UnAuthListener unAuthListener) {
        // A null listener is ignored and leaves the interception flag as it was; a non-null one is
        // stored first and then interceptUnauth is switched on in BridgeManager's WebKitConfig.
        // Nothing in this class switches it back off.
        if (unAuthListener != null) {
            BundleHandlerContainer.getInstance().setUnAuthListener(unAuthListener);
            BridgeManager.getInstance().getWebKitConfig().interceptUnauth = true;
        }
    }


    /**
     * @param activity    Activity
     * @param url         要加载的url
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Activity activity, String url, String routeConfig) {
        // The URL and route are logged together, separated by "|".
        LogUtils.i(url + "|" + routeConfig);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Navigating with the Activity passes it to ARouter as the start context.
        ARouter.getInstance().build(routeConfig)
                .with(bundle).navigation(activity);
    }

    /**
     * @param context     ActivityContext
     * @param bundle      传递的数据参数
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Context context, Bundle bundle, String routeConfig) {
        // The bundle is passed to ARouter unchanged, so the caller picks its keys.
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .navigation(context);
    }

    /**
     * @param context     ActivityContext
     * @param url         要加载的url
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Context context, String url, String routeConfig) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .navigation(context);

    }

    /**
     * @param activity    Activity
     * @param bundle      传递的数据参数
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routeConfig) {
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .navigation(activity);
    }


    /**
     * 传递一个flag
     *
     * @param context     ActivityContext
     * @param bundle      传递的数据参数
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Context context, Bundle bundle, int flag, String routeConfig) {
        // Same as the Bundle form, with the Intent flags added through withFlags.
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .withFlags(flag)
                .navigation(context);
    }


    /**
     * 传递一个flag
     *
     * @param activity
     * @param bundle      传递的数据参数
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Activity activity, Bundle bundle, int flag, String routeConfig) {
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .withFlags(flag)
                .navigation(activity);
    }

    /**
     * 传递一个flag
     *
     * @param context     ActivityContext
     * @param bundle      传递的数据参数
     * @param routeConfig Jsbridge 模块的相关路由的Path
     */
    @Override
    public void open(Context context, Bundle bundle, int flag, String routeConfig, NavCallback callback) {
        // The NavCallback receives ARouter's navigation outcome callbacks for this one navigation.
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .withFlags(flag)
                .navigation(context, callback);
    }

    /**
     * 提供 Activity 的 requestCode open(...)
     *
     * @param activity
     * @param bundle
     * @param routeConfig
     * @param requestCode
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routeConfig, int requestCode) {
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .navigation(activity, requestCode);
    }

    @Override
    public void open(Activity activity, Bundle bundle, int flag, String routeConfig, int enterAnim, int exitAnim, NavCallback callback) {
        // withTransition sets the enter and exit animation resources that ARouter applies when
        // starting from the given Activity.
        ARouter.getInstance()
                .build(routeConfig)
                .withTransition(enterAnim, exitAnim)
                .with(bundle)
                .withFlags(flag)

                .navigation(activity, callback);
    }

    /**
     * 提供 Activity 的回调open(...)
     *
     * @param activity
     * @param bundle
     * @param routeConfig
     * @param requestCode
     * @param callback
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routeConfig, int requestCode, NavCallback callback) {
        // Combines a requestCode start for result with the navigation callback.
        ARouter.getInstance()
                .build(routeConfig)
                .with(bundle)
                .navigation(activity, requestCode, callback);
    }

    /**
     * 配置是否开启 白名单策略
     *
     * @param enable
     */
    @Override
    public void whiteList(boolean enable) {
        // true enables the host white-list in HostWhiteListProvider, and false disables it.
        if (enable) {
            HostWhiteListProvider.getInstance().enable();
        } else {
            HostWhiteListProvider.getInstance().disable();
        }
    }

    @Override
    public void addWhiteList(Collection<String> hosts) {
        // Hosts are passed as one collection to the provider's add.
        HostWhiteListProvider.getInstance().add(hosts);
    }

    /**
     * 配置下载文件的方式
     *
     * @param downFileType
     */
    @Override
    public void setDownFileType(DownFileType downFileType) {
        // The download mode is stored in DownFileTypeProvider and read from there later.
        DownFileTypeProvider.getInstance().setType(downFileType);
    }


    /**
     * 对回调对象进行自定义的修改
     *
     * @param client 系统内核的 WebViewClient
     */
    @Override
    public void setBridgeWebViewClient(WebViewClient client) {
        // The system-kernel client and the X5 client are separate slots in BridgeClientProvider,
        // so setting one leaves the other as it was.
        BridgeClientProvider.getInstance().setWebViewClient(client);
    }

    /**
     * 对回调对象进行自定义的修改
     *
     * @param client X5内核的 WebViewClient
     */
    @Override
    public void setBridgeX5WebViewClient(com.tencent.smtt.sdk.WebViewClient client) {
        BridgeClientProvider.getInstance().setX5WebViewClient(client);
    }

    @Override
    public void setBridgeWebViewClientDefault() {
        // The Default methods set both the system and the X5 slot to null at once.
        BridgeClientProvider.getInstance().setWebViewClient(null);
        BridgeClientProvider.getInstance().setX5WebViewClient(null);
    }


    @Override
    public void setBridgeWebChromeClient(WebChromeClient client) {
        BridgeClientProvider.getInstance().setWebChromeClient(client);
    }

    @Override
    public void setBridgeX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient client) {
        BridgeClientProvider.getInstance().setX5WebChromeClient(client);
    }

    @Override
    public void setBridgeWebChromeClientDefault() {
        BridgeClientProvider.getInstance().setWebChromeClient(null);
        BridgeClientProvider.getInstance().setX5WebChromeClient(null);
    }

    /**
     * 设置顶部标题相关样式
     *
     * @param webTitleStyle
     */
    @Override
    public void setTitleStyle(WebTitleStyle webTitleStyle) {
        // The title style is posted as an event to open pages, not stored.
        EventBus.getDefault().post(webTitleStyle);
    }

    @Override
    public void addUserAgentString(String userAgentString) {
        // The extra user-agent text is stored in the container.
        BundleHandlerContainer.getInstance().setAddUserAgentString(userAgentString);
    }


    /**
     * 设置页面滚动监听
     *
     * @param pageScrollListener
     */
    @Override
    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        BundleHandlerContainer.getInstance().setPageScrollListener(pageScrollListener);
    }

    @Override
    public void setCurrentPageClosedListener(WebPageClosedListener webPageClosedListener) {
        BundleHandlerContainer.getInstance().setPageClosedListener(webPageClosedListener);
    }

    @Override
    public void setJsBridgeMessageCallback(IMessageCallback callback) {
        BundleHandlerContainer.getInstance().setMessageCallback(callback);
    }

    @Override
    public void setPageTitleClickListener(PageTitleClickListener pageTitleClickListener) {
        BundleHandlerContainer.getInstance().setPageTitleClickListener(pageTitleClickListener);
    }

    @Override
    public void setCurrentPageProgressListener(IPageProgress iPageProgress) {
        BundleHandlerContainer.getInstance().setCurrentPageProgressListener(iPageProgress);
    }

    @Override
    public void setPageProgressListener(IPageProgress iPageProgress) {
        BundleHandlerContainer.getInstance().setPageProgressListener(iPageProgress);
    }

    @Override
    public void registerWebSettings(WebSettings settings) {
        // registerWebSettings stores the settings in the container, while setWebSettings below
        // posts them as an event to pages that are already open.
        BundleHandlerContainer.getInstance().setWebSettings(settings);
    }

    @Override
    public void setWebSettings(WebSettings settings) {
        EventBus.getDefault().post(settings);
    }

    @Override
    public void setTitleButton(WebTitleButton... buttons) {
        // The varargs arrive as a WebTitleButton[] and are posted as that array, so subscribers
        // receive an array-typed event.
        EventBus.getDefault().post(buttons);
    }

    /**
     * 自定义下载模式或者自己实现下载
     *
     * @param downloadDecider
     */
    @Override
    public void setDownloadDecider(DownloadDecider downloadDecider) {
        BundleHandlerContainer.getInstance().setDownloadDecider(downloadDecider);
    }


    @Override
    public void showFloatWindowBall() {
        // Does nothing when the current stack map is empty; otherwise FloatWindowManager checks
        // the permission and shows the ball only inside hasPermission, and this callback does
        // nothing on any other outcome.
        final Map<String, WebFloatBean> webFloatBeans = JsBridgeStackManager.get().getCurrentStackMap();
        if (webFloatBeans.isEmpty()) return;

        if (webFloatBeans.size() <= 0) return;

        FloatWindowManager.getInstance().checkPermissionByUser(new FloatWindowManager.CheckPermissionCallback() {
            @Override
            public void hasPermission() {
                FloatWindowManager.getInstance().show();
            }
        });
    }

    @Override
    public void hideFloatWindowBall() {
        // Hiding only calls hide; clearFloatWindowBall also destroys the window manager and clears
        // all page collections in the stack.
        FloatWindowManager.getInstance().hide();
    }


    @Override
    public void clearFloatWindowBall() {
        FloatWindowManager.getInstance().destory();
        JsBridgeStackManager.get().clearAllPageCollection();
    }


    @Override
    public void openPageFloatWindow(Context context, WebFloatBean webFloatBean) {
        // The overloads without a bundle pass null; all four open a new stack through
        // JsBridgeStackManager.
        JsBridgeStackManager.get().openPageNewStack(context, null, webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Activity activity, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(activity, null, webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Context context, Bundle bundle, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(context, bundle, webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Activity activity, Bundle bundle, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(activity, bundle, webFloatBean);
    }

    @Override
    public void setFloatWindowCallback(IMaiaFloatWindowCallback floatWindowCallback) {
        // The float-window callback is stored in the container.
        BundleHandlerContainer.getInstance().setFloatWindowCallback(floatWindowCallback);
    }

    @Override
    public void registerPlatformButtons(String siteIds, List<WebBottomButtonBean> buttons) {
        // Platform buttons are stored under the siteIds string; they can be removed by one siteId
        // or all at once.
        BundleHandlerContainer.getInstance().addPlatformButtons(siteIds, buttons);
    }

    @Override
    public void unRegisterPlatformButtons(String siteId) {
        BundleHandlerContainer.getInstance().removePlatformButtons(siteId);
    }

    @Override
    public void unRegisterPlatformButtons() {
        BundleHandlerContainer.getInstance().removeAllPlatformButtons();
    }


    /**
     * The X5 settings must be passed to QbSdk before initX5Environment, so they are built and
     * applied first.
     */
    private void doEnableX5(final Application application) {
        LogUtils.d("enableX5");
        HashMap<String, Object> map = new HashMap<>();
        // use_speedy_classloader is always true, and use_dexloader_service is false from API 23
        // (M) and true below it; for example, on API 21 the map holds true for both keys.
        map.put("use_speedy_classloader", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            map.put("use_dexloader_service", false);
        } else {
            map.put("use_dexloader_service", true);
        }
        QbSdk.initTbsSettings(map);

        // onViewInitFinished stores its flag in BridgeManager's WebKitConfig as enableX5Success;
        // until it runs, that field keeps its earlier value, so code checking it early cannot yet
        // tell which kernel will be used.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            /**
             * X5环境加载完成后会回调这个callback，参数代表是否加载X5成功
             * @param success
             */
            @Override
            public void onViewInitFinished(boolean success) {
                LogUtils.d("enableX5|onViewInitFinished|" + success);
                //x5是否初始化成功. true:x5 false:系统内核
                BridgeManager.getInstance().getWebKitConfig().enableX5Success = success;


            }

            @Override
            public void onCoreInitFinished() {
                // The core-init callback only logs; the kernel choice is recorded solely in
                // onViewInitFinished.
                LogUtils.d("enableX5|onCoreInitFinished|");
                //内核初始化完毕

            }
        };

        // initX5Environment runs on a new plain thread so the caller's thread is not blocked while
        // the engine loads; the callbacks report completion.
        new Thread() {
            @Override
            public void run() {
                QbSdk.initX5Environment(application, cb);
            }
        }.start();
    }

    @Override
    public void registerInterceptor(RequestInterceptor requestInterceptor) {
        // Request interceptors are added to the container.
        BundleHandlerContainer.getInstance().addRequestInterceptor(requestInterceptor);
    }

    @Override
    public void callbackLoginInfo(TokenInfo tokenInfo) {
        // Login token, user info and auth code results are each posted as their own event type to
        // waiting pages.
        EventBus.getDefault().post(tokenInfo);
    }

    @Override
    public void callbackUserInfo(UserInfo userInfo) {
        EventBus.getDefault().post(userInfo);
    }

    @Override
    public void callbackAuthCodeInfo(AuthCodeInfo authCodeInfo) {
        EventBus.getDefault().post(authCodeInfo);
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        //清除小程序历史
        MiniAppPageManager.getInstance().removeAllMiniApp();
    }

    @Override
    public void setILoginInfo(ILoginInfo iLoginInfo) {
        // Login info is stored on BridgeManager's WebKitConfig, not in the container.
        BridgeManager.getInstance().getWebKitConfig().setLoginInfo(iLoginInfo);
    }

    @Override
    public void registerPhotoWatermark(IPhotoWatermarkCallback photoWatermarkCallback) {
        // The photo watermark callback is registered in the container.
        BundleHandlerContainer.getInstance().registerPhotoWatermark(photoWatermarkCallback);
    }
}
