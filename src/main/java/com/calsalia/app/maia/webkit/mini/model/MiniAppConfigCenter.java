/*
 * Keeps per-mini-app configuration in two in-memory maps behind a process-wide singleton. One map
 * holds mini apps that MiniAppPageManagerUtil.isNewTaskMiniApp classifies as new-task, and the
 * other holds the rest. Static helpers look up a config by type and key and use its app.json model
 * to tell whether a path is a tab page, a declared page or the index page. Both maps can be
 * written to an Android Bundle and reloaded from it, so the configs survive activity recreation.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.type.MiniAppType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小程序配置中心
 */
public class MiniAppConfigCenter {
    /** 新栈的小程序页面路由数据*/
    private HashMap<String, MiniAppConfigModel> mConfigModelMap = new HashMap<>();
    /** 标准栈的小程序页面路由数据*/
    private HashMap<String, MiniAppConfigModel> mConfigModelMapStand = new HashMap<>();

    private static final String KEY_NEW_TASK_DATA = "new_task_map";
    private static final String KEY_STAND_TASK_DATA = "stand_task_map";

    private MiniAppConfigCenter() {
    }

    /**
     * Holder class: class initialization runs once, on the first getInstance or static helper
     * call, so every caller gets the same object without explicit locking.
     */
    private static class Holder {
        private static final MiniAppConfigCenter INSTANCE = new MiniAppConfigCenter();
    }

    public static MiniAppConfigCenter getInstance() {
        return Holder.INSTANCE;
    }

    public static void addConfig(MiniAppType type, String miniAppKey, MiniAppConfigModel configModel) {
        Holder.INSTANCE.putConfigModel(type, miniAppKey, configModel);
    }

    public static MiniAppConfigModel getConfig(MiniAppType type, String miniAppKey) {
        return Holder.INSTANCE.getConfigModel(type, miniAppKey);
    }

    public static void remove(String miniAppKey) {
        Holder.INSTANCE.removeConfig(miniAppKey);
    }

    public void clear() {
        mConfigModelMap.clear();
    }

    /**
     * True only when the config, its app.json, a tab bar and a non-empty tab list all exist, and
     * one of the first five tab entries (getList caps the list) has a pagePath equal to pagePath
     * with one leading slash removed. For example, "/pages/home" is compared as "pages/home",
     * while the tab's own pagePath is compared as stored.
     */
    public static boolean isSwitchTabPath(MiniAppType type, String miniAppKey, String pagePath) {
        MiniAppConfigModel configModel = MiniAppConfigCenter.getConfig(type, miniAppKey);
        if (configModel == null) {
            return false;
        }
        MiniAppJsonModel model = configModel.getAppJson();
        if (model == null) {
            return false;
        }
        MiniAppJsonModel.MiniAppTabBarBean tabBarBean = model.getTabBar();
        if (tabBarBean == null) {
            return false;
        }
        List<MiniAppJsonModel.MiniAppTabListBean> tabListBeans = tabBarBean.getList();
        if (CollectionUtils.isEmpty(tabListBeans)) {
            return false;
        }
        for (MiniAppJsonModel.MiniAppTabListBean tabListBean : tabListBeans) {
            if (TextUtils.equals(tabListBean.getPagePath(), removeBeginWithSlash(pagePath))) {
                return true;
            }
        }
        return false;
    }

    public static boolean pathIsValid(MiniAppType type, String miniAppKey, String path) {
        //判断页面是否在 app.json 的 pages 中
        MiniAppConfigModel configModel = MiniAppConfigCenter.getConfig(type, miniAppKey);
        if (configModel == null) {
            return false;
        }
        MiniAppJsonModel appJsonModel = configModel.getAppJson();
        if (appJsonModel == null) {
            return false;
        }
        // getPages returns the normalized list, so the stripped path must match one of those
        // normalized entries exactly.
        return appJsonModel.getPages().contains(removeBeginWithSlash(path));
    }

    /**
     * A tab page counts as an index page; otherwise the path, minus its leading slash, must equal
     * the first entry of pages. Past the tab check, the config and its app.json are dereferenced
     * directly, so callers need a registered config with a non-empty pages list.
     */
    public static boolean isIndexPath(MiniAppType type, String miniAppKey, String path) {
        if (isSwitchTabPath(type, miniAppKey, path)) {
            return true;
        }
        MiniAppConfigModel configModel = MiniAppConfigCenter.getConfig(type, miniAppKey);
        List<String> pageList = configModel.getAppJson().getPages();
        return TextUtils.equals(removeBeginWithSlash(path), pageList.get(0));
    }

    /**
     * Strips exactly one leading slash, so "//a" becomes "/a"; null or empty input is returned
     * unchanged.
     */
    public static String removeBeginWithSlash(String pagePath) {
        if (!TextUtils.isEmpty(pagePath) && pagePath.startsWith("/")) {
            pagePath = pagePath.substring(1);
        }
        return pagePath;
    }

    private void putConfigModel(MiniAppType type, String miniAppKey, MiniAppConfigModel configModel) {
        // Empty or null keys are dropped silently. A repeated key replaces the earlier config only
        // in the map chosen by type, so the same key can hold different configs in the two maps.
        if (!TextUtils.isEmpty(miniAppKey)) {
            getConfigModelMap(type).put(miniAppKey, configModel);
        }
    }

    private Map<String, MiniAppConfigModel> getConfigModelMap(MiniAppType type) {
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(type)) {
            return mConfigModelMap;
        } else {
            return mConfigModelMapStand;
        }
    }

    private MiniAppConfigModel getConfigModel(MiniAppType type, String miniAppKey) {
        if (TextUtils.isEmpty(miniAppKey)) {
            return null;
        }
        return getConfigModelMap(type).get(miniAppKey);
    }

    private void removeConfig(String miniAppKey) {
        mConfigModelMap.remove(miniAppKey);
    }

    private HashMap<String, MiniAppConfigModel> getConfigModelMap() {
        return mConfigModelMap;
    }

    private void saveConfigModelMap(HashMap<String, MiniAppConfigModel> configModelMap) {
        mConfigModelMap = configModelMap;
    }

    private HashMap<String, MiniAppConfigModel> getConfigModelMapStand() {
        return mConfigModelMapStand;
    }

    private void saveConfigModelMapStand(HashMap<String, MiniAppConfigModel> configModelMapStand) {
        mConfigModelMapStand = configModelMapStand;
    }

    /**
     * HashMap is Serializable, and MiniAppConfigModel and its nested models implement
     * Serializable, so the whole graph can be put into the Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        //standard 栈数据
        outState.putSerializable(KEY_STAND_TASK_DATA, getConfigModelMapStand());
        outState.putSerializable(KEY_NEW_TASK_DATA, getConfigModelMap());
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        Map<String, MiniAppConfigModel> taskMap = (HashMap<String, MiniAppConfigModel>) savedInstanceState.getSerializable(KEY_NEW_TASK_DATA);
        Map<String, MiniAppConfigModel> standTaskMap = (HashMap<String, MiniAppConfigModel>) savedInstanceState.getSerializable(KEY_STAND_TASK_DATA);

        LogUtils.d("onSaveInstance 恢复小程序数据：" + JsonUtils.toJson(standTaskMap));

        // A restored map is adopted only if it has entries and the live map is empty, so data
        // still in memory is not replaced by the saved copy. The restored HashMap becomes the
        // field itself rather than being merged into it.
        if (!CollectionUtils.isEmpty(taskMap) && CollectionUtils.isEmpty(getConfigModelMap())) {
            saveConfigModelMap((HashMap<String, MiniAppConfigModel>) taskMap);
        }

        if (!CollectionUtils.isEmpty(standTaskMap) && CollectionUtils.isEmpty(getConfigModelMapStand())) {
            saveConfigModelMapStand((HashMap<String, MiniAppConfigModel>) standTaskMap);
        }
    }
}
