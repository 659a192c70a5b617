/*
 * Serves the "fastApp" bridge paths: it reports the locally cached page version, and it registers
 * or deletes push aliases and groups through BridgeOffLineUtils. handler requires the weakly held
 * web view to be a View inside a live FragmentActivity. handlerMessage then switches on the path
 * and validates the query parameters. It either reports a FastAppStatus error at once or starts an
 * asynchronous request. The two inner listeners turn each request's success or failure into a
 * JavaScript callback for the message that started it. The app key used for version lookups is set
 * at construction and can be replaced later through notifyDataSetChanged.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCache;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快应用
 */
public class FastAppHandler implements IBridgehandler , IBridgehandlerRefresh {

    public static final String HANDLER_NAME = "fastApp";

    /**
     * Path constants are matched exactly against Message.getPath(), and the leading slash is part
     * of each value.
     */
    private static final String KEY_VERSION_CODE = "/versionCode";
    private static final String REGISTER_ALIAS = "/registerAlias";
    private static final String REGISTER_GROUPS = "/registerGroups";
    private static final String DELETE_ALIAS_AND_GROUPS = "/deleteAliasAndGroups";
    private static final String DELETE_DELETE_ALIAS_AND_ALL_GROUPS = "/deleteAliasAndAllGroups";

    private static final String DELETE_DELETE_ALL_GROUPS = "/deleteAllGroups";
    private static final String DELETE_ALIAS = "/deleteAlias";

    private static final String DELETE_GROUPS = "/deleteGroups";

    private WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Overwritten by every handler call; replies are addressed through the message each listener
     * stores, not through this field.
     */
    private Message mMessage;

    /**
     * Only the versionCode path reads this key; the register and delete paths take their key from
     * the request's appKey parameter.
     */
    private String mAppKey;

    public FastAppHandler(IMaiaWebView webView,String appKey) {
        mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }

        // instanceof is false for a cleared reference, so a collected web view falls through to
        // return false. A view whose activity is missing or destroyed is also rejected before any
        // path runs.
        if (mWebViewReference.get() instanceof View) {
            FragmentActivity fragmentActivity = ActivityUtils.findActivity((View) mWebViewReference.get(), FragmentActivity.class);
            if (fragmentActivity == null || ActivityUtils.isActivityDestroyed(fragmentActivity)) {
                return false;
            }
            return handlerMessage(message);
        }

        return false;
    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        // Logs the old and new key, then swaps it so later versionCode requests read the new app's
        // cache.
        LogUtils.i("appKey : " + mAppKey +" => "+ appKey);
        this.mAppKey = appKey;
    }

    /**
     * 处理消息
     */
    private boolean handlerMessage(Message message) {
        String path = message.getPath();
        // Each recognised path returns true even when a parameter is rejected, because the error
        // has already been sent to the page; only an unknown path returns false.
        switch (path) {
            case KEY_VERSION_CODE:
                HashMap hashMap = new HashMap();
                // Falls back to "0" when no version is cached for mAppKey; this branch always
                // replies with status 0.
                hashMap.put("versionCode", BridgeOffLineCache.getTempHtmlVersion(mAppKey,String.valueOf(0)));
                BridgeUtil.requestJsMethod(mWebViewReference.get(), getQueryParamValue(message,"callback"), hashMap, 0, "成功",
                        message.isInvokeFromQuickJs());
                return true;
            case REGISTER_ALIAS:
                String appKeyAlias = getQueryParamValue(message,"appKey");
                // Checks run in order, appKey then alias, so a request missing both reports only
                // PARAM_APP_KEY_ERROR (1000).
                if (TextUtils.isEmpty(appKeyAlias)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                String alias = getQueryParamValue(message,"alias");
                if (TextUtils.isEmpty(alias)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_ALIAS_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.registerAlias(appKeyAlias, alias, new MaiaBridgeOffLineRegisterDeviceListener(message));
                return true;
            case REGISTER_GROUPS:
                String appKeyRegisterGroup = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyRegisterGroup)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                List<String> registerGroupList = getQueryGroupsValue(message,"groups");
                // An empty list covers both an absent parameter and one made only of commas, and
                // both are reported as PARAM_GROUPS_ERROR (1002).
                if (registerGroupList == null || registerGroupList.size() <= 0) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                // Shares MaiaBridgeOffLineRegisterDeviceListener with the alias path, so both
                // report FastAppStatus.SUCCESS or ERROR the same way.
                BridgeOffLineUtils.registerGroups(appKeyRegisterGroup, registerGroupList, new MaiaBridgeOffLineRegisterDeviceListener(message));
                return true;
            case DELETE_ALIAS_AND_GROUPS:
                String appKeyDeleteAliasAndGroups = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyDeleteAliasAndGroups)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                List<String> list = getQueryGroupsValue(message,"groups");
                if (list == null || list.size() <= 0) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteAliasAndGroups(appKeyDeleteAliasAndGroups, list, new MaiaBridgeOffLineDeleteDeviceListener(message));
                return true;
            // Unlike the group-specific delete, this path and the two below need only appKey; no
            // groups parameter is read.
            case DELETE_DELETE_ALIAS_AND_ALL_GROUPS:

                String appKeyDeleteAliasAndAllGroups = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyDeleteAliasAndAllGroups)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteAliasAndAllGroups(appKeyDeleteAliasAndAllGroups, new MaiaBridgeOffLineDeleteDeviceListener(message));
                return true;
            case DELETE_ALIAS:
                String appKeyDeleteAlias = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyDeleteAlias)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteAlias(appKeyDeleteAlias, new MaiaBridgeOffLineDeleteDeviceListener(message));
                return true;
            case DELETE_DELETE_ALL_GROUPS:
                String appKeyDeleteAllGroups = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyDeleteAllGroups)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteAllGroups(appKeyDeleteAllGroups, new MaiaBridgeOffLineDeleteDeviceListener(message));
                return true;
            case DELETE_GROUPS:
                String appKeyDeleteGroup = getQueryParamValue(message,"appKey");
                if (TextUtils.isEmpty(appKeyDeleteGroup)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                List<String> deleteGroupList = getQueryGroupsValue(message,"groups");
                if (deleteGroupList == null || deleteGroupList.size() <= 0) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR,
                            message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteGroups(appKeyDeleteGroup, deleteGroupList, new MaiaBridgeOffLineDeleteDeviceListener(message));
                return true;
        }
        return false;
    }

    /**
     * Returns "" for a null message or an empty query map, but a missing key yields null from
     * map.get. Callers use TextUtils.isEmpty, which treats both alike. The cast assumes every
     * query value is a String.
     */
    private String getQueryParamValue(Message message,String value) {
        if (message == null) {
            return "";
        }
        Map map = message.getQueryMap();
        if (map == null || map.isEmpty()) {
            return "";
        }
        return (String) map.get(value);
    }

    /**
     * Splits on commas and drops empty pieces: "a,,b," gives [a, b], while ",," splits into a
     * zero-length array and gives an empty list. Spaces are kept, so "a, b" gives [a, " b"].
     */
    private List<String> getQueryGroupsValue(Message message,String value) {
        String valueStr = getQueryParamValue(message,value);
        if (TextUtils.isEmpty(valueStr)) {
            return new ArrayList<>();
        }
        String[] groups = valueStr.split(",");
        if (groups.length <= 0) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (!TextUtils.isEmpty(group)) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * An inner rather than static class, so mWebViewReference.get() is evaluated when the result
     * arrives, not when the request was made.
     */
    private class MaiaBridgeOffLineRegisterDeviceListener implements BridgeOffLineRegisterDeviceCallback {
        /**
         * Each listener keeps the message that started its request, so overlapping requests reply
         * to their own callbacks.
         */
        private Message mMessage;

        public MaiaBridgeOffLineRegisterDeviceListener(Message message) {
            this.mMessage = message;
        }

        /**
         * Nothing is sent when the request starts; the page hears only success or failure.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(BridgeOffLineRegisterDeviceModel bridgeOffLineRegisterDeviceModel) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS,
                    mMessage.isInvokeFromQuickJs());
        }

        @Override
        public void onFail(Exception e) {
            // The exception text is appended after a comma: a failure with message "timeout"
            // returns status 1 and "失败,timeout".
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(),
                    FastAppStatus.ERROR.message()+","+e.getMessage(), mMessage.isInvokeFromQuickJs());
        }
    }

    /**
     * Same reply shape as the register listener, used by all five delete paths.
     */
    private class MaiaBridgeOffLineDeleteDeviceListener implements BridgeOffLineDeleteDeviceCallback {
        private Message mMessage;

        public MaiaBridgeOffLineDeleteDeviceListener(Message message) {
            this.mMessage = message;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(BridgeOffLineDeleteDeviceModel bridgeOffLineDeleteDeviceModel) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS,
                    mMessage.isInvokeFromQuickJs());
        }

        @Override
        public void onFail(Exception e) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(),
                    FastAppStatus.ERROR.message()+","+e.getMessage(), mMessage.isInvokeFromQuickJs());
        }
    }
}
