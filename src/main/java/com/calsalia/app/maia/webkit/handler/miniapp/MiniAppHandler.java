/*
 * Serves the bridge paths of the miniApp handler: checking for and applying a package update,
 * firing a page's load and show lifecycle, setting the custom menu items, pushing data into or
 * reading the app object from the QuickJS context, and listing the open pages. handler stores the
 * incoming message and its query map in fields and dispatches on the path; each action then reads
 * those fields and answers the JS function named by the "callback" query entry through
 * BridgeUtil.requestJsMethod. Replies carry code 0 on success, 1000 when the current mode or URL
 * is not a mini app and 1001 for bad input or a trial version. Only the update check may run
 * later, after polling a background thread, and it answers on the main thread.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.IMiniAppCallBack;
import com.calsalia.app.maia.webkit.mini.MiniAppManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.page.MiniAppActivity00;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerStand;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.QuickJSUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MiniAppHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "miniApp";
    /**
     * Query parameters of the message being handled; replaced on every handler call and read by
     * all actions except callbackCheckUpdate.
     */
    private Map<String, String> queryMap;
    /**
     * Matched exactly, leading slash included, against Message.getPath() in handler.
     */
    private static final String CHECK_FOR_UPDATE = "/checkForUpdate";
    private static final String APPLY_UPDATE = "/applyUpdate";
    private static final String ON_LOAD = "/onLoad";
    private static final String CONFIG = "/config";
    private static final String SET_DATA = "/setData";
    private static final String GET_APP = "/getApp";
    private static final String GET_CURRENT_PAGES = "/getCurrentPages";
    /**
     * The activity, web view and fragment are held weakly, so each get() can return null once the
     * page has been released.
     */
    protected WeakReference<FragmentActivity> activityReference;
    private WeakReference<IMaiaWebView> mWebViewWeakReference;

    private WeakReference<JsBridgeFragment> mJsFragmentWeakReference;

    private WebkitType webkitType;

    private IMiniAppCallBack mMiniAppCallBack;

    private String mAppKey;
    private MiniAppType miniAppType;

    /**
     * Source of isInvokeFromQuickJs() for replies, telling BridgeUtil whether the call came from
     * the QuickJS side.
     */
    private Message mMessage;

    /**
     * Parsed again by the lifecycle, setData, getApp and getCurrentPages actions to confirm the
     * URL is of the mini-app type before they act.
     */
    private String miniAppUrl;

    /**
     * Holds the app key and both type values, which choose the update cache entries, the QuickJS
     * context and which page manager lists the pages.
     */
    public MiniAppHandler(IMaiaWebView webView, FragmentActivity activity, JsBridgeFragment fragment, String url, String appKey, WebkitType type, MiniAppType miniAppType, IMiniAppCallBack iMiniAppCallBack) {
        this.mWebViewWeakReference = new WeakReference<>(webView);

        this.activityReference = new WeakReference<>(activity);
        this.mJsFragmentWeakReference = new WeakReference<>(fragment);
        this.miniAppUrl = url;

        this.mMiniAppCallBack = iMiniAppCallBack;

        this.mAppKey = appKey;

        this.webkitType = type;

        this.miniAppType = miniAppType;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Each action reads these fields when it runs; a deferred check-update reply keeps its
        // own message.
        mMessage = message;
        queryMap = message.getQueryMap();
        if (queryMap != null && !queryMap.isEmpty()
        ) {

            switch (message.getPath()) {
                case CHECK_FOR_UPDATE:
                    checkForMiniAppUpdate();
                    break;
                case APPLY_UPDATE:
                    applyMiniAppUpdate();
                    break;
                case ON_LOAD:
                    callbackPageLifeCycle();
                    break;
                case CONFIG:
                    miniConfig();
                    break;
                case SET_DATA:
                    setMiniData();
                    break;
                case GET_APP:
                    getMiniApp();
                    break;
                case GET_CURRENT_PAGES:
                    getMiniCurrentPages();
                    break;
                default:
                    return false;
            }
            return true;

        }
        return false;
    }

    /**
     * 应用小程序更新
     */
    private void applyMiniAppUpdate() {
        if (null == activityReference) {
            return;
        }
        // Update actions are allowed only when the web kit type is MINI_APP; otherwise code 1000
        // is returned.
        if (webkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        // A missing version type reads as 0, so only a stored nonzero value takes the
        // trial-version branch and gets code 1001.
        int versionType = MiniAppCache.getVersionType(mAppKey, 0);
        //限制 体验版不能应用更新
        if (versionType != 0) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001,
                    "体验版没有版本概念，无需更新", mMessage.isInvokeFromQuickJs());
            return;
        }
        // The success reply is sent before the reset starts, with no data.
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), mMessage.isInvokeFromQuickJs());
        MiniAppPageManager.getInstance().resetMiniApp(activityReference.get());
    }

    /**
     * 检测小程序更新
     */
    private void checkForMiniAppUpdate() {
        if (null == activityReference) {
            return;
        }
        if (webkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        // Captured before any waiting, so a later message that overwrites mMessage cannot redirect
        // this reply.
        final Message invokeMessage = mMessage;
        // 正在解压时，等待解压结束后再回调
        Boolean isUnpacking = MiniAppManager.sMiniAppUnpackMap.get(mAppKey);
        if (null != isUnpacking && isUnpacking) {
            // While the unpack flag for this app key is true, a pool thread polls it every 200 ms
            // until it is false or removed; an interrupt is printed and polling goes on.
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Boolean isUnpacking = MiniAppManager.sMiniAppUnpackMap.get(mAppKey);
                    while (null != isUnpacking && isUnpacking) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isUnpacking = MiniAppManager.sMiniAppUnpackMap.get(mAppKey);
                    }

                    // The reply is posted back to the main thread rather than sent from the pool
                    // thread.
                    MainThreadPostUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callbackCheckUpdate(invokeMessage);
                        }
                    });
                }
            });

        } else {
            callbackCheckUpdate(invokeMessage);
        }
    }

    /**
     * Public, and takes the message explicitly so a deferred call answers the request that started
     * it.
     */
    public void callbackCheckUpdate(Message message) {
        Map<String, Object> data = new HashMap<>();
        String tempVersion = MiniAppCache.getTempVersionCode(mAppKey, "");
        String version = MiniAppCache.getVersionCode(mAppKey, "");
        // For example a temp version of "1.2.0" against a stored "1.1.0" gives hasUpdate "1";
        // equal versions, or either one empty, give "0".
        if ((!TextUtils.isEmpty(tempVersion)) && (!TextUtils.isEmpty(version)) && (!TextUtils.equals(tempVersion, version))) {
            data.put("hasUpdate", "1");
        } else {
            data.put("hasUpdate", "0");
        }
        // The reply goes to the message that asked, even when the handler has taken a newer one.
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap != null && !queryMap.isEmpty()) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), data, message.isInvokeFromQuickJs());
        }
    }

    /**
     * 回调页面生命周期
     */
    private void callbackPageLifeCycle() {
        // The check uses the URL given at construction, not the web view's current address.
        BridgeLocalOfflineModel offlineModel = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (offlineModel == null || offlineModel.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        // A host activity that is not a BaseMiniAppActivity gets no lifecycle call and no reply;
        // the success path sends no reply either.
        if (activityReference.get() != null && activityReference.get() instanceof BaseMiniAppActivity) {
            MiniAppArgument miniAppArgument = ((BaseMiniAppActivity) activityReference.get()).getMiniAppArgument();
            if (miniAppArgument == null) {
                miniAppArgument = new MiniAppArgument();
            }

            String query = "";
            // The launch query goes only to the page whose fragment path equals the argument's
            // path, so other pages load with an empty query string.
            if (TextUtils.equals(miniAppArgument.path, mJsFragmentWeakReference.get().getPath()) && !CollectionUtils.isEmpty(miniAppArgument.query)) {
                query = JsonUtils.toJson(miniAppArgument.query);
            }
            // LOAD is requested before SHOW, matching the order a page sees on first display.
            MiniAppPageLifeCycle.LOAD.requestMiniAppPageMethod(mWebViewWeakReference.get(), query);
            MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebViewWeakReference.get());
            LogUtils.d("lifecycle.log PageLifeCycle from H5");
        }
    }

    private void miniConfig() {
        // Custom menu items are accepted only for mini apps that run in their own task.
        if (!MiniAppPageManagerUtil.isNewTaskMiniApp(miniAppType)) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        List<MoreOptionsItemModel> moreOptionsItemModels = null;
        try {
            // A parse failure is printed and leaves the list null, the same as an absent "custom"
            // entry.
            moreOptionsItemModels = JsonUtils.fromJsonArray(queryMap.get("custom"), new TypeToken<List<MoreOptionsItemModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This error reply does not end the method, so the callback below still receives the null
        // list; no success reply is sent here.
        if (moreOptionsItemModels == null) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001,
                    "自定义按钮参数错误", mMessage.isInvokeFromQuickJs());
        }
        if (mMiniAppCallBack != null) {
            mMiniAppCallBack.setOptionItemModels(moreOptionsItemModels);
        }
    }

    /**
     * 设置小程序 data 属性
     */
    private void setMiniData() {
        BridgeLocalOfflineModel offlineModel = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (offlineModel == null || offlineModel.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        // A missing or empty "data" entry is rejected with 1001 before any script runs.
        String data = queryMap.get("data");
        if (TextUtils.isEmpty(data)) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001,
                    "data传参非法", mMessage.isInvokeFromQuickJs());
            return;
        }
        // The converted JSON is placed inside single quotes, so the script passes it to setData as
        // one string argument.
        String jsCode = "setData('" + BridgeUtil.getH5JSON(data) + "')";
        QuickJSUtils.evaluateJsScript(
                MiniAppQuickJSFactor.get(miniAppType, mAppKey).getJSContext(), mAppKey, jsCode);
        // Code 0 is sent once the script has been evaluated; its result is not checked.
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 0,
                "成功", mMessage.isInvokeFromQuickJs());
    }

    /**
     * 获取小程序 App 数据
     */
    private void getMiniApp() {
        BridgeLocalOfflineModel localOfflineModel = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (localOfflineModel == null || localOfflineModel.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }

        // Runs getApp() in the same QuickJS context setData writes to and returns the resulting
        // string under the "data" key.
        String jsCode = "getApp()";
        String app = QuickJSUtils.evaluateStringJsScript(
                MiniAppQuickJSFactor.get(miniAppType, mAppKey).getJSContext(), mAppKey, jsCode);

        Map<String, Object> data = new HashMap<>();
        data.put("data", app);

        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), data, 0,
                "成功", mMessage.isInvokeFromQuickJs());
    }

    /**
     * 获取当前小程序页面
     */
    private void getMiniCurrentPages() {
        BridgeLocalOfflineModel localOfflineModel = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (localOfflineModel == null || localOfflineModel.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000,
                    "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        JSONArray jsonArray = new JSONArray();
        Stack<BaseMiniAppActivity> baseMiniAppActivities = null;
        // New-task mini apps are listed from the activity stack for the host activity's class; the
        // others from the per-app-key stack of weak references.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(miniAppType)) {
            FragmentActivity fragmentActivity = activityReference.get();
            baseMiniAppActivities = MiniAppPageManager.getInstance().getTaskActivity(fragmentActivity.getClass());
            if (baseMiniAppActivities != null && !baseMiniAppActivities.isEmpty()) {
                for (int i = 0; i < baseMiniAppActivities.size(); i++) {
                    JSONObject jsonObject00 = getMiniCurrentPages(baseMiniAppActivities.get(i));
                    if (jsonObject00 != null) {
                        jsonArray.add(jsonObject00);
                    }
                }
            }
        } else {
            // Entries whose reference is null or cleared are skipped rather than ending the loop.
            Stack<WeakReference<MiniAppActivity00>> miniAppStackMap = MiniAppPageManagerStand.getInstance().getMiniAppStackMap(mAppKey);
            if (miniAppStackMap != null && !miniAppStackMap.isEmpty()) {
                for (int i = 0; i < miniAppStackMap.size(); i++) {
                    WeakReference<MiniAppActivity00> miniAppActivity00WeakReference = miniAppStackMap.get(i);
                    if (miniAppActivity00WeakReference == null
                            || miniAppActivity00WeakReference.get() == null) {
                        continue;
                    }
                    JSONObject jsonObject00 = getMiniCurrentPages(miniAppActivity00WeakReference.get());
                    if (jsonObject00 != null) {
                        jsonArray.add(jsonObject00);
                    }
                }
            }
        }

        // Pages appear in stack index order; a page with no visible fragment is left out, so two
        // live pages give, for example, [{"route":"pages/index"},{"route":"pages/detail"}].
        Map<String, Object> data = new HashMap<>();
        data.put("data", jsonArray);

        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), data, 0,
                "成功", mMessage.isInvokeFromQuickJs());
    }

    /**
     * Returns null when no fragment is visible, and an empty object when the visible fragment is
     * not a JsBridgeFragment, so that page still counts with no route.
     */
    private JSONObject getMiniCurrentPages(BaseMiniAppActivity miniAppActivity) {
        JSONObject jsonObject00 = new JSONObject();
        Fragment showFragment = getShowFragment(miniAppActivity);
        if (showFragment == null) {
            return null;
        }
        if (showFragment instanceof JsBridgeFragment) {
            JsBridgeFragment jsBridgeFragment = (JsBridgeFragment) showFragment;
            jsonObject00.put("route", jsBridgeFragment.getPath());
        }
        return jsonObject00;
    }

    /**
     * Returns null for a destroyed activity or one with no fragments; otherwise the first visible
     * fragment in the manager's list order, or null if none is visible.
     */
    private Fragment getShowFragment(BaseMiniAppActivity miniAppActivity) {
        if (ActivityUtils.isActivityDestroyed(miniAppActivity)) {
            return null;
        }
        List<Fragment> fragments = miniAppActivity.getSupportFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return null;
        }
        Fragment showFragment = null;
        for (Fragment fragment : fragments) {
            // Null entries in the manager's list are passed over instead of ending the search.
            if (fragment == null) {
                continue;
            }
            if (fragment.isVisible()) {
                showFragment = fragment;
                break;
            }
        }
        return showFragment;
    }

}
