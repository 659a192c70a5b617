/*
 * Records mini-app analytics events through SharpUtils. Each public event method builds a map with
 * appId and an empty jssdkV, adds its own keys, and passes it to writeEventVersion or the duration
 * helpers. Static per-app maps hold the current, old and new version and the mini-app type, and
 * that type decides whether an event is sent. Apps whose type is a stand-task type report nothing
 * except duration begins, so setMiniAppType has to come before the events for the skip to apply.
 * remove and removeAll clear the per-app state.
 */
package com.calsalia.app.maia.webkit.mini.statistics;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.UrlType;

import java.util.HashMap;
import java.util.Map;

public class MiniAppStatistics {

    /**
     * Query key added by MiniAppJsObject to QuickJS bridge URLs. Value "1" is named for web view
     * calls and "2" for QuickJS calls.
     */
    public static final String CALL_JS_BRIDGE_SOURCE = "callJsBridgeSource";
    public static final String CALL_JS_BRIDGE_FROM_WEBIEW = "1";
    public static final String CALL_JS_BRIDGE_FROM_QUICKJS = "2";

    private static final String KEY_REASON = "reason";
    private static final String KEY_MINIAPP_START_STYLE = "style";
    private static final String KEY_MINIAPP_NOW_VERSION = "cv";
    private static final String KEY_MINIAPP_OLD_VERSION = "ov";
    private static final String KEY_MINIAPP_NEW_VERSION = "nv";
    private static final String KEY_URL = "url";
    private static final String KEY_MINIAPP_TYPE = "at";
    private static final String KEY_MINIAPP_PATH = "path";
    private static final String KEY_START_WAY = "way";
    private static final String KEY_FROM_PAGE = "from";

    /**
     * MINIAPP_START_TYPE_HOT and MINIAPP_START_STAND share "1", so reports cannot tell them apart
     * by value.
     */
    public static final String MINIAPP_START_TYPE_COLD = "0";
    public static final String MINIAPP_START_TYPE_HOT = "1";
    public static final String MINIAPP_START_BY_PATH = "2";
    public static final String MINIAPP_START_BY_TEST_QR = "3";
    public static final String MINIAPP_START_STAND = "1";

    /**
     * WEB_TYPE_OTHER and WEB_TYPE_MINI_APP share "3".
     */
    public static final String WEB_TYPE_FAST = "2";
    public static final String WEB_TYPE_LIGHT = "1";
    public static final String WEB_TYPE_OTHER = "3";
    public static final String WEB_TYPE_MINI_APP = "3";
    public static final String WEB_SOURCE_DEFAULT = "1";
    public static final String WEB_SOURCE_FLOAT = "2";
    public static final String WEB_SOURCE_NEW = "3";
    public static final String WEB_SOURCE_MINI_APP = "4";
    private static final String TAG = "Maia";

    /**
     * Static and keyed by app key, so the maps are shared by every caller and kept until remove or
     * removeAll. They are plain HashMaps with no locking.
     */
    private static HashMap<String, String> miniAppNowVersionMap = new HashMap<>();
    private static HashMap<String, String> miniAppOldVersionMap = new HashMap<>();
    private static HashMap<String, String> miniAppNewVersionMap = new HashMap<>();
    private static HashMap<String, MiniAppType> miniAppTypeMap = new HashMap<>();

    /**
     * Nothing in this class sets this to true, so events always take the queued
     * writeEventVersionWithTag path.
     */
    private static boolean immediatelyReport = false;

    /**
     * jssdkV is always sent empty; each event method adds its own keys to this fresh map.
     */
    private static Map<String, Object> getCommonParam(String appKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appKey);
        params.put("jssdkV", "");
        return params;
    }

    private static void writeEventVersion(String appKey, String eventCode, Map<String, Object> params) {
        if (isStandMiniApp(appKey)) {
            return;
        }
        if (immediatelyReport) {
            SharpUtils.writeEventVersionWithTagImmediately(GlobalConfig.getApplication() ,eventCode,TAG, "3.2.2.8", params);
        } else {
            SharpUtils.writeEventVersionWithTag(GlobalConfig.getApplication(), eventCode ,TAG, "3.2.2.8", params);
        }
    }

    /**
     * Takes no app key, so there is no stand-task check and the begin is always recorded.
     */
    private static void writeEventBegin(String eventCode) {
        SharpUtils.beginEventDuration(GlobalConfig.getApplication(), eventCode);
    }

    /**
     * The end is skipped for stand-task apps, so their begins never get a matching end.
     */
    private static void writeEventEnd(String appKey, String eventCode, Map<String, Object> params) {
        if (isStandMiniApp(appKey)) {
            return;
        }
        SharpUtils.endEventDuration(GlobalConfig.getApplication(),eventCode, params);
    }

    /**
     * Returns "0" for an unknown key; containsKey is checked so a stored null comes back as null,
     * not "0".
     */
    public static String getMiniAppNowVersion(String appKey) {
        if (miniAppNowVersionMap.containsKey(appKey)) {
            return miniAppNowVersionMap.get(appKey);
        } else {
            return "0";
        }
    }

    public static void setMiniAppNowVersion(String appKey, String version) {
        miniAppNowVersionMap.put(appKey, version);
    }

    public static String getMiniAppOldVersion(String appKey) {
        if (miniAppOldVersionMap.containsKey(appKey)) {
            return miniAppOldVersionMap.get(appKey);
        } else {
            return "0";
        }
    }

    public static void setMiniAppOldVersion(String appKey, String version) {
        miniAppOldVersionMap.put(appKey, version);
    }

    public static String getMiniAppNewVersion(String appKey) {
        if (miniAppNewVersionMap.containsKey(appKey)) {
            return miniAppNewVersionMap.get(appKey);
        } else {
            return "0";
        }
    }

    public static void setMiniAppNewVersion(String appKey, String version) {
        miniAppNewVersionMap.put(appKey, version);
    }

    public static void setMiniAppType(String appKey, MiniAppType type) {
        miniAppTypeMap.put(appKey, type);
    }

    public static MiniAppType getMiniAppType(String appKey) {
        return miniAppTypeMap.get(appKey);
    }

    public static void removeAll() {
        miniAppNowVersionMap.clear();
        miniAppOldVersionMap.clear();
        miniAppNewVersionMap.clear();
        miniAppTypeMap.clear();
    }

    public static void remove(String appKey) {
        miniAppNowVersionMap.remove(appKey);
        miniAppOldVersionMap.remove(appKey);
        miniAppNewVersionMap.remove(appKey);
        miniAppTypeMap.remove(appKey);
    }

    public static String getWebType(String url) {
        String type;
        UrlType urlType = UrlType.typeOfUrl(url);
        if (urlType == UrlType.FAST_APP) {
            type = MiniAppStatistics.WEB_TYPE_LIGHT;
        } else if (urlType == UrlType.MINI_APP) {
            type = MiniAppStatistics.WEB_TYPE_MINI_APP;
        } else {
            if (TextUtils.isEmpty(url)) {
                type = "";
            } else if (url.startsWith("http") || url.startsWith("https")) {
                type = MiniAppStatistics.WEB_TYPE_FAST;
            } else {
                type = MiniAppStatistics.WEB_TYPE_OTHER;
            }
        }
        return type;
    }

    /**
     * An app key with no stored type passes null to isStandTaskMiniApp, so the result for unknown
     * apps depends on that method.
     */
    public static boolean isStandMiniApp(String appKey) {
        MiniAppType miniAppType = getMiniAppType(appKey);
        return MiniAppPageManagerUtil.isStandTaskMiniApp(miniAppType);
    }

    //****小程序版本检测****
    //埋点 小程序开始更新检测
    public static void miniAppUpdateCheck(String appKey, String old_version) {
        String eventCode = "MaiaMAppCheck";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        // Only some events also write their code to the debug log, as this one does.
        writeEventVersion(appKey, eventCode, params);
        LogUtils.d(eventCode);
    }

    //埋点 小程序更新检测成功
    public static void miniAppUpdateCheckSucc(String appKey, String old_version, String new_version) {
        String eventCode = "MaiaMAppCheckSuccess";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        writeEventVersion(appKey, eventCode, params);
        LogUtils.d(eventCode);
    }

    //埋点 小程序更新检测失败
    public static void miniAppUpdateCheckFail(String appKey, String reason, String old_version) {
        String eventCode = "MaiaMAppCheckFail";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_REASON, reason);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //****小程序下载包****
    //埋点 小程序下载包开始
    public static void miniAppDownloadStart(String appKey, String new_version, String old_version) {
        String eventCode = "MaiaMAppDownloadStart";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序下载包成功
    public static void miniAppDownloadSucc(String appKey, String size, String old_version, String new_version) {
        String eventCode = "MaiaMAppDownloadSuccess";
        Map<String, Object> params = getCommonParam(appKey);
        params.put("size", size);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序下载包失败
    public static void miniAppDownloadFail(String appKey, String reason, String old_version, String new_version) {
        String eventCode = "MaiaMAppDownloadFail";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_REASON, reason);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        writeEventVersion(appKey, eventCode, params);

    }

    //****小程序安装包****
    //埋点 小程序安装成功
    public static void miniAppInstallSuccess(String appKey, String old_version, String new_version) {
        String eventCode = "MaiaMAppInstallSuccess";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序安装失败
    public static void miniAppInstallFail(String appKey, String reason, String old_version, String new_version) {
        String eventCode = "MaiaMAppInstallFail";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_REASON, reason);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NEW_VERSION, new_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //****小程序运行****
    //埋点 小程序运行开始
    public static void miniAppRun(String appKey, String style, String old_version, String now_version) {
        String eventCode = "MaiaMAppRun";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_START_STYLE, style);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NOW_VERSION, now_version);
        // Sent only when the app's type is not a stand-task type, like every event that goes
        // through writeEventVersion.
        writeEventVersion(appKey, eventCode, params);
        LogUtils.d(eventCode);
    }

    //埋点 小程序运行开始 热启
    public static void miniAppRunHot(String appKey, String now_version) {
        String eventCode = "MaiaMAppHotRun";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_NOW_VERSION, now_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序运行成功
    public static void miniAppRunSuccess(String appKey, String style, String old_version, String now_version) {
        String eventCode = "MaiaMAppRunSuccess";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_START_STYLE, style);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NOW_VERSION, now_version);
        writeEventVersion(appKey, eventCode, params);
        LogUtils.d(eventCode);
    }

    //埋点 小程序运行失败
    public static void miniAppRunFail(String appKey, String style, String reason, String old_version, String now_version) {
        String eventCode = "MaiaMAppRunFail";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_START_STYLE, style);
        params.put(KEY_REASON, reason);
        params.put(KEY_MINIAPP_OLD_VERSION, old_version);
        params.put(KEY_MINIAPP_NOW_VERSION, now_version);
        writeEventVersion(appKey, eventCode, params);
    }

    //****小程序WebView****
    //埋点 小程序WebView加载网页开始
    public static void miniAppWebkitRun(String appKey, String type, String style, String url) {
        String eventCode = "MaiaWKRun";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_TYPE, type);
        params.put(KEY_START_WAY, style);
        params.put(KEY_URL, url);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序WebView加载网页成功
    public static void miniAppWebkitRunSucc(String appKey, String type, String style, String url) {
        String eventCode = "MaiaWKRunSuccess";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_TYPE, type);
        params.put(KEY_START_WAY, style);
        params.put(KEY_URL, url);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序WebView加载网页失败
    public static void miniAppWebkitRunFail(String appKey, String type, String style, String url, String reason) {
        String eventCode = "MaiaWKRunFail";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_TYPE, type);
        params.put(KEY_START_WAY, style);
        params.put(KEY_URL, url);
        params.put(KEY_REASON, reason);
        writeEventVersion(appKey, eventCode, params);
    }

    //****小程序jsbridge****
    //埋点 小程序JSBridge交互
    public static void miniAppJSBridge(String appKey, String type, String from, String style, String url) {
        // MiniAppJsObject calls this with from "2" for QuickJS bridge calls.
        String eventCode = "MaiaWKPlugin";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_TYPE, type);
        params.put(KEY_FROM_PAGE, from);
        params.put(KEY_START_WAY, style);
        params.put(KEY_URL, url);
        // Url here is the fragment's page url, not the bridge URL.
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 测试环境启动拍摄小程序码
    public static void miniAppTestCheck(String appKey, String code) {
        String eventCode = "MaiaMAppBetaCodeCheckStart";

        Map<String, Object> params = getCommonParam(appKey);
        params.put("code", code);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 测试环境拍摄小程序码检测失败
    public static void miniAppTestCheckFail(String appKey, String code, String errorMsg) {
        String eventCode = "MaiaMAppBetaCodeCheckFail";
        Map<String, Object> params = getCommonParam(appKey);
        params.put("code", code);
        params.put("errorMsg", errorMsg);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序首页菜单首页点击
    public static void miniAppHomeBtn(String appKey, String path) {
        String eventCode = "MaiaMAppHomeBtn";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_PATH, path);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序查看路由栈
    public static void miniAppMoreBtn(String appKey, String path) {
        String eventCode = "MaiaMAppMoreBtn";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_PATH, path);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序关闭
    public static void miniAppClose(String appKey, String path, String type) {
        String eventCode = "MaiaMAppCloseBtn";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_PATH, path);
        params.put("type", type);
        writeEventVersion(appKey, eventCode, params);
    }

    //埋点 小程序重启
    public static void miniAppRestart(String appKey, String path) {
        String eventCode = "MaiaMAppRestartBtn";
        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_PATH, path);
        writeEventVersion(appKey, eventCode, params);
    }

    //小程序停留时间
    public static void miniAppStayBegin(String appKey, String appType) {
        String eventCode = "MaiaMAppStay";
        Map<String, Object> params = getCommonParam(appKey);
        params.put("type", appType);
        // Only the event code reaches writeEventBegin; the app key and type are sent with the
        // matching end in miniAppStayEnd.
        writeEventBegin(eventCode);
    }

    public static void miniAppStayEnd(String appKey, String appType) {
        String eventCode = "MaiaMAppStay";
        Map<String, Object> params = getCommonParam(appKey);
        params.put("type", appType);
        // Uses the same event code as miniAppStayBegin, and the type goes with the end.
        writeEventEnd(appKey, eventCode, params);
    }

    //小程序页面停留时间
    public static void miniAppPageStayBegin() {
        String eventCode = "MaiaMAppPageStay";
        // Begin and end share the code MaiaMAppPageStay, and the end carries the page path and the
        // from value.
        writeEventBegin(eventCode);
    }

    public static void miniAppPageStayEnd(String appKey, String currentPage, String from) {
        String eventCode = "MaiaMAppPageStay";

        Map<String, Object> params = getCommonParam(appKey);
        params.put(KEY_MINIAPP_PATH, currentPage);
        params.put(KEY_FROM_PAGE, from);
        // Skipped for stand-task apps even though the begin was recorded.
        writeEventEnd(appKey, eventCode, params);

    }
}
