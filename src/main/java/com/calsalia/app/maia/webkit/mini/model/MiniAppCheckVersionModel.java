/*
 * Holds a version-check response: a numeric code, a message and a nested data object describing
 * the version on offer, with getters only.
 */
package com.calsalia.app.maia.webkit.mini.model;

/**
 * 请求结果的实体模型，， 只包含请求请求结果的固定字段，其他需要单独添加
 */
public class MiniAppCheckVersionModel {
    /**
     * No field has a setter or constructor parameter, so values arrive only through reflection,
     * such as a JSON parser filling the fields by name.
     */
    private int code;
    private String msg;
    private MiniAppCheckVersionDataModel data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public MiniAppCheckVersionDataModel getData() {
        return data;
    }

    /**
     * Has the same read-only shape as its parent: every field is private with a getter and no
     * setter, so an unset int reads as 0, which getHaveNewVersion reports as no new version.
     */
    public static class MiniAppCheckVersionDataModel {
        /** 是否 有新版本 0-没有新版本，1-有新版本*/
        private int haveNewVersion;
        /** 版本名称 */
        private String name;
        /** 版本图标地址 */
        private String icon;
        /** 版本号code */
        private int versionCode;
        /** 版本号name */
        private String versionName;
        /** 版本md5 */
        private String checkSum;
        /** 版本validator,确认url是否过期的参数 */
        private String validator;
        /** 版本url */
        private String url;

        public int getHaveNewVersion() {
            return haveNewVersion;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public String getValidator() {
            return validator;
        }

        public String getUrl() {
            return url;
        }
    }
}
