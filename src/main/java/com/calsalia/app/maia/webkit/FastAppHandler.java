/*
 * Routes fastApp bridge messages from a web page to offline alias and group registration and
 * deregistration, plus a cached HTML version lookup. handler first checks that the held web view
 * is a View attached to a live FragmentActivity. handlerMessage then dispatches on the message
 * path and checks query parameters. It either answers at once with a parameter error or starts an
 * asynchronous BridgeOffLineUtils call. Each call gets a new listener that carries the original
 * message, so its outcome is reported back to that message through BridgeUtil.jsCallBack. The
 * stored appKey is replaced by notifyDataSetChanged and is used for lookup only by the versionCode
 * path.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCache;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小程序桥接协议
 */
public class FastAppHandler implements IBridgehandler, IBridgehandlerRefresh {
    /**
     * Weak, so this handler does not keep the web view alive; once the view is collected, handler
     * finds no View and ignores every message.
     */
    private WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Current app key, used only for the versionCode lookup; the register and delete paths read
     * their own appKey from the query instead.
     */
    private String mAppKey;
    public static final String HANDLER_NAME = "fastApp";
    /**
     * Message paths matched in handlerMessage; a path that matches none of them is ignored and
     * gets no reply.
     */
    private static final String REGISTER_ALIAS = "/registerAlias";
    private static final String REGISTER_GROUPS = "/registerGroups";
    private static final String DELETE_ALIAS_AND_GROUPS = "/deleteAliasAndGroups";
    private static final String DELETE_DELETE_ALIAS_AND_ALL_GROUPS = "/deleteAliasAndAllGroups";
    private static final String DELETE_DELETE_ALL_GROUPS = "/deleteAllGroups";
    private static final String DELETE_ALIAS = "/deleteAlias";
    private static final String DELETE_GROUPS = "/deleteGroups";
    private static final String KEY_VERSION_CODE = "/versionCode";

    public FastAppHandler(IMaiaWebView webView, String appKey) {
        this.mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
    }

    @Override
    public void handler(Message message) {
        if (mWebViewReference == null) {
            return;
        }

        // instanceof is false for a cleared reference as well as for a web view that is not a
        // View, so both cases drop the message without a reply.
        if (mWebViewReference.get() instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity((View) mWebViewReference.get(), FragmentActivity.class);
            // A message that arrives after the hosting activity is gone or destroyed is dropped,
            // so nothing is called back into a page whose activity has finished.
            if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }

            if (message != null) {
                handlerMessage(message);
            }
        }
    }

    /**
     * Only later versionCode lookups see the new key; the change is logged as old => new.
     */
    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : " + mAppKey + " => " + appKey);
        mAppKey = appKey;
    }

    /**
     * Each branch checks appKey before any other parameter, so a request missing both appKey and
     * alias is answered with PARAM_APP_KEY_ERROR (1000), not PARAM_ALIAS_ERROR.
     */
    private void handlerMessage(Message message) {
        switch (message.getPath()) {
            case REGISTER_ALIAS:
                String paramAppKey1 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey1)) {
                    String alias = getQueryParamValue(message, "alias");
                    if (!TextUtils.isEmpty(alias)) {
                        //保存Alias，即注册
                        BridgeOffLineUtils.registerAlias(paramAppKey1, alias, new MaiaBridgeOffLineRegisterDeviceListener(message));
                    } else {
                        BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_ALIAS_ERROR);
                    }
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            case REGISTER_GROUPS:
                String paramAppKey2 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey2)) {
                    // groups arrives as one comma-separated string; an empty list after splitting
                    // is a parameter error, so the offline call is never made without groups.
                    List<String> groups = getQueryGroupsValue(message, "groups");
                    if (groups != null && groups.size() > 0) {
                        //保存Groups，即注册
                        BridgeOffLineUtils.registerGroups(paramAppKey2, groups, new MaiaBridgeOffLineRegisterDeviceListener(message));
                    } else {
                        BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR);
                    }
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            case DELETE_ALIAS_AND_GROUPS:
                String paramAppKey3 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey3)) {
                    List<String> groups = getQueryGroupsValue(message, "groups");
                    if (groups != null && groups.size() > 0) {
                        //删除Alias和一部分Groups，即注销一部分Groups
                        BridgeOffLineUtils.deleteAliasAndGroups(paramAppKey3, groups, new MaiaBridgeOffLineDeleteDeviceListener(message));
                    } else {
                        BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR);
                    }
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            case DELETE_GROUPS:
                String paramAppKey4 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey4)) {
                    List<String> groups = getQueryGroupsValue(message, "groups");
                    if (groups != null && groups.size() > 0) {
                        //删除一部分Groups，即注销一部分Groups
                        BridgeOffLineUtils.deleteGroups(paramAppKey4, groups, new MaiaBridgeOffLineDeleteDeviceListener(message));
                    } else {
                        BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR);
                    }
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            // Unlike the group paths, the full-removal and alias-only paths need nothing but
            // appKey.
            case DELETE_DELETE_ALIAS_AND_ALL_GROUPS:
                String paramAppKey5 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey5)) {
                    //删除Alias和所有Groups，即注销所有Groups
                    BridgeOffLineUtils.deleteAliasAndAllGroups(paramAppKey5, new MaiaBridgeOffLineDeleteDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            case DELETE_DELETE_ALL_GROUPS:
                String paramAppKey6 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey6)) {
                    //删除所有Groups，即注销所有Groups
                    BridgeOffLineUtils.deleteAllGroups(paramAppKey6, new MaiaBridgeOffLineDeleteDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            case DELETE_ALIAS:
                String paramAppKey7 = getQueryParamValue(message, "appKey");
                if (!TextUtils.isEmpty(paramAppKey7)) {
                    //注销alias
                    BridgeOffLineUtils.deleteAlias(paramAppKey7, new MaiaBridgeOffLineDeleteDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR);
                }
                break;
            // Replies through the page callback named in the query rather than through jsCallBack,
            // and uses the stored mAppKey rather than any appKey in the query.
            case KEY_VERSION_CODE:
                Map<String, Object> data = new HashMap<>();
                data.put("versionCode", BridgeOffLineCache.getTempHtmlVersion(mAppKey, String.valueOf(0)));
                BridgeUtil.requestJsMethod(mWebViewReference.get(), getQueryParamValue(message, "callback"), data, FastAppStatus.SUCCESS.status(), FastAppStatus.SUCCESS.message());
                break;

            default:
                break;
        }

    }

    /**
     * Inner, not static, so it reads mWebViewReference when the offline result arrives; onStart
     * sends nothing, so the page hears only the final outcome.
     */
    private class MaiaBridgeOffLineRegisterDeviceListener implements BridgeOffLineRegisterDeviceCallback {
        private Message mMessage;

        public MaiaBridgeOffLineRegisterDeviceListener(Message message) {
            mMessage = message;
        }


        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(BridgeOffLineRegisterDeviceModel bridgeOffLineRegisterDeviceModel) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS);
        }

        @Override
        public void onFail(Exception e) {
            // The failure text is ERROR's message, a comma, then the exception's message; a null
            // exception message is concatenated as the text null.
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(), FastAppStatus.ERROR.message() + "," + e.getMessage());
        }
    }

    /**
     * Reports the same way as the register listener, but is needed because
     * BridgeOffLineDeleteDeviceCallback is a separate interface whose onSuccess takes a delete
     * model.
     */
    private class MaiaBridgeOffLineDeleteDeviceListener implements BridgeOffLineDeleteDeviceCallback {
        private Message mMessage;

        public MaiaBridgeOffLineDeleteDeviceListener(Message message) {
            mMessage = message;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(BridgeOffLineDeleteDeviceModel deleteDeviceModel) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS);
        }

        @Override
        public void onFail(Exception e) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(), FastAppStatus.ERROR.message() + "," + e.getMessage());
        }
    }

    /**
     * Returns "" for a null message or a null or empty query map, but null for a key absent from a
     * non-empty map; callers use TextUtils.isEmpty, which treats both alike.
     */
    private String getQueryParamValue(Message message, String key) {
        if (message == null) {
            return "";
        }

        Map<String, String> map = message.getQueryMap();
        if (map != null && !map.isEmpty()) {
            return map.get(key);
        }
        return "";
    }

    /**
     * Splits on commas and drops empty pieces, and never returns null. "a,,b" gives [a, b], and
     * "a, b" keeps the space in " b". ",," splits to an empty array because Java drops trailing
     * empty strings, so the result is an empty list, which callers report as PARAM_GROUPS_ERROR.
     */
    private List<String> getQueryGroupsValue(Message message, String key) {
        String value = getQueryParamValue(message, key);
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }

        String[] groups = value.split(",");
        if (groups.length <= 0) {
            return new ArrayList<>();
        }

        List<String> list = new ArrayList<>();
        for (String v : groups) {
            if (!TextUtils.isEmpty(v)) {
                list.add(v);
            }
        }
        return list;
    }

}
