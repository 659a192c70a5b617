/*
 * Keeps one MiniAppQuickJS per app id in one of two static maps, picked by whether
 * MiniAppPageManagerUtil treats the mini-app type as a new-task app. get creates and stores an
 * instance on a miss, getQuickJS only looks up and may return null, and remove cleans the instance
 * before dropping it. The same id can hold separate instances in both maps, and the maps are plain
 * HashMaps with no locking.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.type.MiniAppType;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建小程序QuickJs工厂
 */

public class MiniAppQuickJSFactor {

    /**
     * Holds instances for new-task types; mStandTaskQuickJsMap below holds every other type.
     */
    private static Map<String, MiniAppQuickJS> sQuickJSMap = new HashMap<>();

    private static Map<String, MiniAppQuickJS> mStandTaskQuickJsMap = new HashMap<>();

    public static MiniAppQuickJS get(MiniAppType miniAppType, String appId) {
        Map<String, MiniAppQuickJS> quickJSMap = getQuickJSMap(miniAppType);
        return get(quickJSMap, appId);
    }

    public static MiniAppQuickJS getQuickJS(MiniAppType miniAppType, String appId) {
        Map<String, MiniAppQuickJS> quickJSMap = getQuickJSMap(miniAppType);
        return quickJSMap.get(appId);
    }

    private static Map<String, MiniAppQuickJS> getQuickJSMap(MiniAppType miniAppType) {
        Map<String, MiniAppQuickJS> quickJSMap = null;
        // Any type that isNewTaskMiniApp rejects falls to the stand-task map.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(miniAppType)) {
            quickJSMap = sQuickJSMap;
        } else {
            quickJSMap = mStandTaskQuickJsMap;
        }
        return quickJSMap;
    }


    /**
     * A newly created instance has only its runtime and context; the caller still has to call init
     * to load a script.
     */
    private static MiniAppQuickJS get(Map<String, MiniAppQuickJS> quickJSMap, String appId) {
        MiniAppQuickJS quickJS = quickJSMap.get(appId);
        if (null == quickJS) {
            quickJS = new MiniAppQuickJS(appId);
            quickJSMap.put(appId, quickJS);
        }
        return quickJS;
    }

    public static void remove(MiniAppType miniAppType, String appId) {
        Map<String, MiniAppQuickJS> quickJSMap = getQuickJSMap(miniAppType);
        MiniAppQuickJS quickJS = quickJSMap.get(appId);
        if (null != quickJS) {
            quickJS.clean();
        }
        // Removing an id that is absent changes nothing, and the instance is closed before it is
        // dropped so its runtime is released.
        quickJSMap.remove(appId);
    }

}
