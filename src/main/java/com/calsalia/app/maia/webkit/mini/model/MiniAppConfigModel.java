/*
 * Holds one mini app's parsed app.json model, its per-page models, and UI state such as the
 * selected entry page and whether the native navigation view shows. Most getters delegate to the
 * app.json model and return null or an empty list when it is absent, so a config without app.json
 * throws no exception. The mini app key is pushed into child models whenever they are read or
 * added, so each child carries the key of the config that owns it.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.type.PageCellType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某个小程序的配置信息
 *
 */
public class MiniAppConfigModel implements Serializable {
    private MiniAppJsonModel appJson;
    private Map<String, MiniAppPageModel> pages;

    /** 当前小程序key*/
    private String miniAppKey;
    /** 是否显示原生导航控制*/
    private boolean isShowNavigationView;
    /** 当前小程序被选中的页面 */
    private String selectedPagePath;
    /**
     * Stored and returned as given; nothing in this class derives it from app.json.
     */
    private String indexPath;

    public MiniAppConfigModel(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public boolean isShowNavigationView() {
        return isShowNavigationView;
    }

    public void setShowNavigationView(boolean showNavigationView) {
        isShowNavigationView = showNavigationView;
    }

    /**
     * Secondary pages always count as selected. Other pages match by substring: with
     * selectedPagePath "pages/home", a path "pages/home?id=1" is selected, and a null or empty
     * value on either side gives false.
     */
    public boolean isCurrentPageSelected(String path, PageCellType pageCellType) {
        if (pageCellType == PageCellType.SECONDARY_PAG) {
            //二级页面一直是选中状态
            return true;
        }
        if (TextUtils.isEmpty(selectedPagePath) || TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains(selectedPagePath);
    }

    /**
     * Calls with any other page type leave the previous selection in place.
     */
    public void setSelectedPagePath(String path, PageCellType pageCellType) {
        if (pageCellType == PageCellType.ENTRY_PAG) {
            //只记录一级入口页面
            this.selectedPagePath = path;
        }
    }

    public MiniAppJsonModel.MiniAppTabBarBean getTabBar() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getTabBar();
    }

    /**
     * An absent tab bar yields a fresh empty list, so adding to it changes nothing stored.
     */
    public List<MiniAppJsonModel.MiniAppTabListBean> getTabBarList() {
        MiniAppJsonModel.MiniAppTabBarBean tabBarBean = getTabBar();
        if (tabBarBean == null) {
            return new ArrayList<>();
        }
        return tabBarBean.getList();
    }

    //获取小程序入口页面，优先取底部导航栏上对应的页面
    public String getTabEntryPagePath() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getTabEntryPagePath();
    }

    //获取小程序的第一个入口路由地址
    public String getEntryPagePath() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getEntryPagePath();
    }

    /**
     * Without an app.json model the entry path is discarded, since there is nothing to hold it;
     * setSecondaryEntryPagePath behaves the same way.
     */
    public void setEntryPagePath(String entryPagePath) {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return;
        }
        appJsonModel.setEntryPagePath(entryPagePath);
    }

    //获取小程序的二级入口路由地址
    public String getSecondaryEntryPagePath() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getSecondaryEntryPagePath();
    }

    public void setSecondaryEntryPagePath(String entryPagePath) {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return;
        }
        appJsonModel.setSecondaryEntryPagePath(entryPagePath);
    }

    //校验得到的app配置信息是否可用
    public boolean isValidAppJson() {
        // True when app.json exists and at least one page survives getPages, which drops empty
        // entries.
        MiniAppJsonModel appJsonModel = getAppJson();
        return appJsonModel != null && !appJsonModel.getPages().isEmpty();
    }

    public MiniAppJsonModel.MiniAppWindowBean getWindow() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getWindow();
    }

    public MiniAppJsonModel.MiniAppNetWorkTimeout getNetworkTimeout() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return null;
        }
        return appJsonModel.getNetworkTimeout();
    }

    public List<String> getTabBarPages() {
        MiniAppJsonModel appJsonModel = getAppJson();
        if (appJsonModel == null) {
            return new ArrayList<>();
        }
        return appJsonModel.getTabBarPages();
    }

    /**
     * Stamps this config's key into the app.json model on every read, so a model that was set or
     * deserialized without a key gets one before use.
     */
    public MiniAppJsonModel getAppJson() {
        if (appJson != null) {
            appJson.setMiniAppKey(getMiniAppKey());
        }
        return appJson;
    }

    public void setAppJson(MiniAppJsonModel appJson) {
        this.appJson = appJson;
    }

    /**
     * Lazily creates the page map, so getPages never returns null, and a setPages(null) is
     * replaced by a new map on the next read.
     */
    public Map<String, MiniAppPageModel> getPages() {
        if (pages == null) {
            pages = new HashMap<>();
        }
        return pages;
    }

    public void setPages(Map<String, MiniAppPageModel> pages) {
        this.pages = pages;
    }

    /**
     * A null page model is still stored under path; a non-null one is tagged with this config's
     * key first.
     */
    public void addPage(String path, MiniAppPageModel pageModel) {
        if (pageModel != null) {
            pageModel.setMiniAppKey(getMiniAppKey());
        }
        getPages().put(path, pageModel);
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

}
