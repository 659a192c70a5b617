/*
 * Holds a request response with a code, a message and a data object describing one version
 * package, including its appId.
 */
package com.calsalia.app.maia.webkit.mini.model;

/**
 * 请求结果的实体模型，只包含请求请求结果的固定字段，其他需要单独添加
 */
public class MiniAppTestModel {
    /**
     * Read-only: there are no setters or constructor arguments, so values arrive through
     * reflection, such as a JSON parser, and unset ints read as 0.
     */
    private int code;
    private String msg;
    private MiniAppTestDataModel data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public MiniAppTestDataModel getData() {
        return data;
    }

    /**
     * Same version fields as MiniAppCheckVersionDataModel plus appId, but with no haveNewVersion
     * flag.
     */
    public static class MiniAppTestDataModel {
        /** 版本名称 */
        private String name;
        /** 版本图标地址 */
        private String icon;
        /** appId */
        private String appId;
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


        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAppId() {
            return appId;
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
