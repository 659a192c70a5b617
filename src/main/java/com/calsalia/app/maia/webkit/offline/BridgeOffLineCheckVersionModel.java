/*
 * Holds a version-check reply: a status code and a message, plus a data block that describes an
 * HTML package by version name, MD5, new-version flag, download URL and numeric version code.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * 询问版本model
 */
public class BridgeOffLineCheckVersionModel {

    /**
     * code : 0
     * msg :
     * data : {"htmlVersion":"1.1.3","htmlMd5":"6a996436caa1ae5f5cee3f39dee59579","haveNewVersion":1,"htmlUrl":"https://img.example/market/html/prd-1/index.zip","versionCode":0}
     */
    private int code;
    private String msg;
    private CheckVersionDataModel data;


    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CheckVersionDataModel getData() {
        return data;
    }

    /**
     * Its fields are read through getters only; the class has no setters or constructor.
     */
    public static class CheckVersionDataModel {
        /**
         * htmlVersion : 1.1.3
         * htmlMd5 : 6a996436caa1ae5f5cee3f39dee59579
         * haveNewVersion : 1
         * htmlUrl : https://img.example/market/html/prd-1/index.zip
         * versionCode : 0
         */

        private String htmlVersion;
        /**
         * Checksum of the package as a hex string; nothing in this class checks data against it.
         */
        private String htmlMd5;
        private int haveNewVersion;
        private String htmlUrl;
        /**
         * An integer, unlike htmlVersion, which is a dotted string such as 1.1.3.
         */
        private int versionCode;

        public int getHaveNewVersion() {
            return haveNewVersion;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getHtmlVersion() {
            return htmlVersion;
        }

        public String getHtmlMd5() {
            return htmlMd5;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }
    }

}
