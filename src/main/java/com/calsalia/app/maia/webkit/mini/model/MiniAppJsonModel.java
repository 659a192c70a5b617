/*
 * Models a mini app's app.json: the page list, window and tab bar styling, network timeouts,
 * library info and entry paths. Pages and tab paths are read through
 * MiniAppUtils.getTargetPagePath, and entry resolution builds on those normalized lists.
 * getEntryPagePath falls back to the first page, getPagesEntryPagePath requires the entry to match
 * a page, and getTabEntryPagePath prefers a matching tab path. On each read, nested getters copy
 * the owning mini app key into child objects, and the tab bar also copies its colors, so the
 * children reflect current parent values.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小程序的 app.json 配置对应的实体类
 */
public class MiniAppJsonModel implements Serializable {
    /**
     * This value is not part of app.json itself: MiniAppConfigModel.getAppJson sets it, and it is
     * passed on to window, tabBar, networkTimeout and the tab items when they are read.
     */
    private String miniAppKey;

    private List<String> pages;
    private MiniAppWindowBean window;
    private MiniAppTabBarBean tabBar;

    private String name;

    private String appId;
    private String libVersion;
    private String libCompName;
    private String libDownloadUrl;

    /** 是否为debug模式，开发调试用的 **/
    private boolean debug;
    /**
     * Raw value as configured; the entry getters normalize it through
     * MiniAppUtils.getTargetPagePath before use.
     */
    private String entryPagePath;
    private String secondaryEntryPagePath;


    private MiniAppNetWorkTimeout networkTimeout;

    public MiniAppJsonModel() {
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public String getSecondaryEntryPagePath() {
        return secondaryEntryPagePath;
    }

    public void setSecondaryEntryPagePath(String secondaryEntryPagePath) {
        this.secondaryEntryPagePath = secondaryEntryPagePath;
    }

    /**
     * 该方法只返回二级或者一级页面入口，并没有判断当前是否处在 tabBar 底部导航栏上的入口
     *
     * 默认取entry的页面，没有就去取 pages 列表中第一个索引，pages 列表为空，返回 null
     */
    public String getEntryPagePath() {
        // Normalize first; an entry that normalizes to empty falls through to the first page.
        String realEntryPagePath = MiniAppUtils.getTargetPagePath(entryPagePath);
        if (!TextUtils.isEmpty(realEntryPagePath)) {
            return realEntryPagePath;
        }
        if (!getPages().isEmpty()) {
            // Each getPages call re-normalizes the list, so the value at index 0 is the normalized
            // first page.
            return getPages().get(0);
        }
        return null;
    }

    /**
     * 判断当前是否处在 tabbar 底部导航栏上的入口
     */
    public String getTabEntryPagePath() {
        //获取到pages 一级页面 的 entry 值
        String realEntryPath = getPagesEntryPagePath();
        // No usable entry page means no tab entry either, even when a tab bar exists.
        if (TextUtils.isEmpty(realEntryPath)) {
            return null;
        }
        //判断 一级页面realEntryPath 是否 是tabbar 的页面
        List<String> tabBarList = getTabBarPages();
        for (String tabEntryPath : tabBarList) {
            // Substring match: with entry "pages/home", a tab path "pages/home/index" contains it
            // and is returned in its place. The first matching tab in list order wins.
            if (tabEntryPath.contains(realEntryPath)) {
                //realEntryPath是在底部导航源中页面, 返回配置的tabEntryPath
                return tabEntryPath;
            }
        }
        //realEntryPath 不在底部导航源中页面, 返回配置的realEntryPath
        return realEntryPath;

    }

    /**
     * 返回 pages 中的入口页面：未配置 entry 时取 pages 第一项，entry 不在 pages 中时返回 null
     */
    public String getPagesEntryPagePath() {
        String realEntryPagePath = MiniAppUtils.getTargetPagePath(entryPagePath);
        if (TextUtils.isEmpty(realEntryPagePath)) {
            return getPages().size() != 0 ? getPages().get(0) : null;
        }

        // Each page is tested with contains, so an entry "home" matches a page "pages/home". The
        // normalized entry is returned, not the page it matched.
        if ( this.getPages().size() > 0 ) {
            //判断 realEntryPagePath 是否 是pages 的页面
            for (String page : getPages()) {
                if (page.contains(realEntryPagePath)) {
                    //realEntryPath是页面, 返回配置的realEntryPath
                    return realEntryPagePath;
                }
            }
        }
        // 不是一级页面entryPage
        return null;
    }
    /**
     * Stores the raw path; both entry getters normalize it on each read, so a value that
     * normalizes to empty acts as unset.
     */
    public void setEntryPagePath(String entryPagePath) {
        this.entryPagePath = entryPagePath;
    }

    /**
     * Each call rebuilds the stored list in place: null and empty entries are dropped, and the
     * rest pass through getTargetPagePath again even if already normalized. The returned list is
     * the stored one, so a caller's edits change this model.
     */
    public List<String> getPages() {
        if (pages == null) {
            pages = new ArrayList<>();
        }

        // A separate list is built first because clearing pages while iterating it would throw
        // ConcurrentModificationException.
        List<String> targetPages = new ArrayList<>();
        for (String page : pages) {
            if (TextUtils.isEmpty(page)) {
                continue;
            }
            targetPages.add(MiniAppUtils.getTargetPagePath(page));
        }
        pages.clear();
        pages.addAll(targetPages);
        return pages;
    }

    public MiniAppWindowBean getWindow() {
        if (window != null) {
            window.setMiniAppKey(getMiniAppKey());
        }
        return window;
    }

    public MiniAppTabBarBean getTabBar() {
        if (tabBar != null) {
            tabBar.setMiniAppKey(getMiniAppKey());
        }
        return tabBar;
    }
    /**
     * Returns normalized tab page paths in tab order, at most five because getList caps the list.
     * Null items are skipped, and an absent bar or list yields a new empty list.
     */
    public List<String> getTabBarPages() {
        MiniAppTabBarBean bar = this.getTabBar();
        if (bar == null) {
            return new ArrayList<>();
        }
        List<MiniAppTabListBean> tabListBeans = bar.getList();
        if (tabListBeans == null || tabListBeans.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> tabBarPages = new ArrayList<>();
        for (int i = 0; i < tabListBeans.size(); i++) {
            MiniAppTabListBean tabListBean = tabListBeans.get(i);
            if (tabListBean == null) {
                continue;
            }
            tabBarPages.add(MiniAppUtils.getTargetPagePath(tabListBean.getPagePath()));
        }
        return tabBarPages;
    }
    public MiniAppNetWorkTimeout getNetworkTimeout() {
        if (networkTimeout != null) {
            networkTimeout.setMiniAppKey(getMiniAppKey());
        }
        return networkTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    /**
     * getLibResName and setLibResName read and write libCompName.
     */
    public String getLibResName() {
        return libCompName;
    }

    public void setLibResName(String libCompName) {
        this.libCompName = libCompName;
    }

    public String getLibDownloadUrl() {
        return libDownloadUrl;
    }

    public void setLibDownloadUrl(String libDownloadUrl) {
        this.libDownloadUrl = libDownloadUrl;
    }

    /**
     * Window styling, all kept as strings; this class does no parsing of colors or orientation.
     */
    public static class MiniAppWindowBean implements Serializable {
        private String miniAppKey;

        //导航样式
        private String navigationStyle;
        //导航栏配置，背景颜色色值
        private String navigationBarBackgroundColor;
        //导航栏配置，文字颜色
        private String navigationBarTextStyle;
        //导航栏配置，标题
        private String navigationBarTitleText;
        //窗口背景色
        private String backgroundColor;
        //横竖屏
        private String pageOrientation;

        public MiniAppWindowBean() {
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getNavigationStyle() {
            return navigationStyle;
        }

        public String getNavigationBarBackgroundColor() {
            return navigationBarBackgroundColor;
        }

        public String getNavigationBarTextStyle() {
            return navigationBarTextStyle;
        }

        public String getNavigationBarTitleText() {
            return navigationBarTitleText;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getPageOrientation() {
            return pageOrientation;
        }
    }

    /**
     * Tab bar styling and entries; color and selectedColor act as values that getList copies onto
     * every item.
     */
    public static class MiniAppTabBarBean implements Serializable {


        private String miniAppKey;

        //底部导航样式背景颜色
        private String backgroundColor;
        //入口上边框颜色
        private String borderStyle;
        //底部导航样式文字颜色
        private String color;
        //底部导航样式文字选中颜色
        private String selectedColor;

        private List<MiniAppTabListBean> list;

        public MiniAppTabBarBean() {
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getBorderStyle() {
            return borderStyle;
        }

        public void setBorderStyle(String borderStyle) {
            this.borderStyle = borderStyle;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public void setSelectedColor(String selectedColor) {
            this.selectedColor = selectedColor;
        }

        /**
         * A null list gives a new empty list on each call. Otherwise every non-null item is
         * stamped with the bar's key and colors, overwriting any per-item color, and at most the
         * first five are returned. For seven items the result is subList(0, 5), a view backed by
         * the stored list.
         */
        public List<MiniAppTabListBean> getList() {
            if (list == null) {
                return new ArrayList<>();
            }
            for (int i = 0; i < list.size(); i++) {
                MiniAppTabListBean listBean = list.get(i);
                if (listBean == null) {
                    continue;
                }
                listBean.setMiniAppKey(getMiniAppKey());
                listBean.setColor(getColor());
                listBean.setSelectedColor(getSelectedColor());
            }
            //最多返回 5 个入口
            if (list.size() <= 5) {
                return list;
            } else {
                return list.subList(0, 5);
            }
        }

        public void setList(List<MiniAppTabListBean> list) {
            this.list = list;
        }

    }

    /**
     * One tab entry. Its pagePath is stored as given and normalized only by
     * MiniAppJsonModel.getTabBarPages, while color and selectedColor are overwritten by
     * MiniAppTabBarBean.getList on each read.
     */
    public static class MiniAppTabListBean implements Serializable{
        private String miniAppKey;

        private String pagePath;
        private String text;
        private String iconPath;
        private String selectedIconPath;
        private String color;
        private String selectedColor;

        public MiniAppTabListBean() {
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getPagePath() {
            return pagePath;
        }

        public void setPagePath(String pagePath) {
            this.pagePath = pagePath;
        }


        public String getText() {
            return text;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getSelectedIconPath() {
            return selectedIconPath;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public void setSelectedColor(String selectedColor) {
            this.selectedColor = selectedColor;
        }


    }

    /**
     * Network timeout settings held as strings; this class does no unit or numeric conversion.
     */
    public static class MiniAppNetWorkTimeout implements Serializable {
        private String miniAppKey;

        private String request;
        private String uploadFile;
        private String downloadFile;

        public MiniAppNetWorkTimeout() {
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getRequest() {
            return request;
        }

        public String getUploadFile() {
            return uploadFile;
        }

        public String getDownloadFile() {
            return downloadFile;
        }

    }
}
