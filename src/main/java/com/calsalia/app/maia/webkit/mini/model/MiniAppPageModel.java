/*
 * Per-page configuration for one mini app page, holding navigation bar and window styling plus a
 * scroll flag, all kept as strings.
 */
package com.calsalia.app.maia.webkit.mini.model;

import java.io.Serializable;

/**
 * 某个小程序的 某个页面的 配置信息
 */
public class MiniAppPageModel implements Serializable {
    /**
     * This is the only field with a setter; MiniAppConfigModel.addPage fills it with the owning
     * key. The styling fields have no setters and are filled only by reflection, such as a JSON
     * parser.
     */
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
    //是否禁止页面滚动
    private String disableScroll;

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

    public String getDisableScroll() {
        return disableScroll;
    }
}
