/*
 * Serializable launch request for a mini app: which app and version to open, which app launched
 * it, the starting route, and whether the official or test version type is wanted.
 */
package com.calsalia.app.maia.webkit.mini.model;

import java.io.Serializable;

/**
 * 小程序的启动 数据模型
 */
public class MiniAppInfo implements Serializable {
    /**
     * Values for miniAppVersionType; an unset type reads as 0, which is MINIAPP_TYPE_OFFICIAL.
     */
    public static final int MINIAPP_TYPE_OFFICIAL = 0;
    public static final int MINIAPP_TYPE_TEST = 1;

    /** 小程序的APPID  */
    private String miniAppKey;
    /** 小程序的版本号 */
    private int versionCode;
    /** 由哪个小程序启动 */
    private String launchFromAppKey;
    /** 启动时的路由参数 */
    private String routePath;

    /** 小程序启动的版本类型 0-正式版本，1-测试版本*/
    private int miniAppVersionType;

    /**
     * No-argument constructor; every field starts as null or 0 and is filled through the setters.
     */
    public MiniAppInfo() {
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getRoutePath() {
        return routePath;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public int getMiniAppVersionType() {
        return miniAppVersionType;
    }

    public void setMiniAppVersionType(int miniAppVersionType) {
        this.miniAppVersionType = miniAppVersionType;
    }

    public String getLaunchFromAppKey() {
        return launchFromAppKey;
    }

    public void setLaunchFromAppKey(String launchFromAppKey) {
        this.launchFromAppKey = launchFromAppKey;
    }

}
