/*
 * Reports webkit page and mini-program lifecycle events through SharpUtils. Each public method
 * builds a fresh map starting with the appKey, adds failure fields (failType, code, message) or
 * extras such as url or size, and hands it to writeEventVersion under a fixed event name.
 * writeEventVersion attaches the "Maia" tag and a fixed version string. Each method then writes a
 * debug log line.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Webkit 事件埋点上报
 */
public class WebkitSharp {

    /**
     * Both writeEventVersion overloads read this flag to choose between SharpUtils' immediate and
     * ordinary write calls; while it is false they use the ordinary ones.
     */
    private static boolean immediatelyReport = false;
    private static final String TAG = "Maia";

    private static final String APP_KEY = "appKey";
    private static final String FAIL_TYPE = "failType";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String URL = "url";
    private static final String SIZE = "size";
    private static final String DETAIL = "detail";


    private static void writeEventVersion(String event, Map<String, Object> map) {
        if (immediatelyReport) {
            SharpUtils.writeEventVersionWithTagImmediately(GlobalConfig.getApplication(), event, TAG, "3.2.2.8", map);
        } else {
            SharpUtils.writeEventVersionWithTag(GlobalConfig.getApplication(), event, TAG, "3.2.2.8", map);
        }
    }

    /**
     * Same dispatch as the map-only overload, with a duration added; only the load-time event uses
     * it.
     */
    private static void writeEventVersion(String event, long duration, Map<String, Object> map) {
        if (immediatelyReport) {
            SharpUtils.writeEventVersionWithTagImmediately(GlobalConfig.getApplication(), event, duration, TAG, "3.2.2.8", map);
        } else {
            SharpUtils.writeEventVersionWithTag(GlobalConfig.getApplication(), event, duration, TAG, "3.2.2.8", map);
        }
    }

    private static Map<String, Object> getCommonParam(String appKey) {
        Map<String, Object> map = new HashMap<>();
        map.put(APP_KEY, appKey);
        return map;
    }


    /**
     * Base map for failure events; callers add more keys afterwards, which is possible because a
     * new map is built on each call.
     */
    private static Map<String, Object> getCommonParamFail(String appKey, String failType, int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put(APP_KEY, appKey);
        map.put(FAIL_TYPE, failType);
        map.put(CODE, code);
        map.put(MESSAGE, message);
        return map;
    }


    /**
     * 加载页面失败
     */
    public static void maiaWKLoadFailed(String appKey, String url, String failType, int code, String msg) {
        // This event and maiaWKMonitor log the whole map; the other events log only their name.
        Map<String, Object> map = getCommonParamFail(appKey, failType, code, msg);
        map.put(URL, url);
        writeEventVersion("MaiaWKLoadFailed", map);
        LogUtils.d("MaiaWKLoadFailed:" + map.toString());
    }

    /**
     * 小程序检查
     */
    public static void maiaFAppCheck(String appKey) {
        Map<String, Object> map = getCommonParam(appKey);
        writeEventVersion("MaiaFAppCheck", map);

        LogUtils.d("MaiaFAppCheck");
    }

    /**
     * failDetail is stored under the message key, as in the upgrade and run failure events.
     */
    public static void maiaFAppCheckFail(String appKey, String failType, int code, String failDetail) {
        Map<String, Object> map = getCommonParamFail(appKey, failType, code, failDetail);
        writeEventVersion("MaiaFAppCheckFail", map);
        LogUtils.d("MaiaFAppCheckFail");
    }


    public static void maiaFAppUpgrade(String appKey) {
        Map<String, Object> map = getCommonParam(appKey);
        writeEventVersion("MaiaFAppUpgrade", map);
        LogUtils.d("MaiaFAppUpgrade");
    }

    public static void maiaFAppUpFail(String appKey, String failType, int code, String failDetail) {
        Map<String, Object> map = getCommonParamFail(appKey, failType, code, failDetail);
        writeEventVersion("MaiaFAppUpFail", map);
        LogUtils.d("MaiaFAppUpFail");
    }

    public static void maiaFAppUpSuccess(String appKey) {
        Map<String, Object> map = getCommonParam(appKey);
        writeEventVersion("MaiaFAppUpSuccess", map);
        LogUtils.d("MaiaFAppUpSuccess");
    }

    public static void maiaFAppRun(String appKey) {
        Map<String, Object> map = getCommonParam(appKey);
        writeEventVersion("MaiaFAppRun", map);
        LogUtils.d("MaiaFAppRun");
    }

    public static void maiaFAppRunFail(String appKey, String failType, int code, String failDetail) {
        Map<String, Object> map = getCommonParamFail(appKey, failType, code, failDetail);
        writeEventVersion("MaiaFAppRunFail", map);
        LogUtils.d("MaiaFAppRunFail");
    }


    public static void maiaFAppRunSuccess(String appKey) {
        Map<String, Object> map = getCommonParam(appKey);
        writeEventVersion("MaiaFAppRunSuccess", map);
        LogUtils.d("MaiaFAppRunSuccess");
    }

    /**
     * size is stored as the string it is given, with no unit conversion.
     */
    public static void maiaFAppDownload(String appKey, String size) {
        Map<String, Object> map = getCommonParam(appKey);
        map.put(SIZE, size);
        writeEventVersion("MaiaFAppDownload", map);
        LogUtils.d("MaiaFAppDownload");
    }


    /**
     * 页面加载时间
     *
     * @param longTime web + 服务器相应时间
     */
    public static void maiaWKLoadTime(String appKey, String url, long longTime) {
        Map<String, Object> map = getCommonParam(appKey);
        map.put(URL, url);
        // longTime goes to the duration overload rather than into the map, so it is reported as
        // the event's duration.
        writeEventVersion("MaiaWKLoadTime", longTime, map);
        LogUtils.d("MaiaWKLoadTime");
    }


    /**
     * Carries the same fields as maiaWKLoadFailed, the failure fields plus url, under its own
     * event name.
     */
    public static void maiaWKMonitor(String appKey, String url, String failType, int code, String message) {
        Map<String, Object> map = getCommonParamFail(appKey, failType, code, message);
        map.put(URL, url);
        writeEventVersion("MaiaWKMonitor", map);
        LogUtils.d("MaiaWKMonitor" + map.toString());
    }

}
