/*
 * Enumerates the three map providers a location can be picked from, each with a numeric status and
 * a display label.
 */
package com.calsalia.app.maia.base.common.map;

/**
 * 地图定位选择模式
 */
public enum MapLocationStatus {
    AMAP(1,"高德"),
    TENCENT(2, "腾讯"),
    BAIDU(3,"百度");

    private int status;
    private String message;

    private MapLocationStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
