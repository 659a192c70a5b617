/*
 * Immutable descriptor of a fast-app package build, holding the request URI, app key and version
 * code. It has no setters, so values fixed at construction never change.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 构建小程序信息
 */
public class FastAppBuildPackageInfo {
    // 构建包时请求服务器需要的URI信息，该信息必须与构建包时使用的url保持强相关性
    private String uri;
    // 应用的appKey
    private String appkey;
    // 该版本的versionCode
    private int versionCode;

    /**
     * Leaves uri and appkey null and versionCode 0. With no setters, such an instance stays empty.
     */
    public FastAppBuildPackageInfo() {

    }

    public FastAppBuildPackageInfo(String uri, String appkey, int versionCode) {
        this.uri = uri;
        this.appkey = appkey;
        this.versionCode = versionCode;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Returns the appkey field, which is spelled in lower case unlike this getter.
     */
    public String getAppKey() {
        return appkey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Static factory that simply forwards to the three-argument constructor.
     */
    public static FastAppBuildPackageInfo build(String uri, String appkey, int versionCode) {
        return new FastAppBuildPackageInfo(uri, appkey, versionCode);
    }
}
