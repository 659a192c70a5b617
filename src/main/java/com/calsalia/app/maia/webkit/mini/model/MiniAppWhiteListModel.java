/*
 * Holds the whitelist response as a bean with getters and setters: a numeric code and a message at
 * the top, and a nested data object whose three fields hold, as plain text, the hosts a mini app
 * may use for requests, uploads and downloads. The host text is kept unparsed here, so splitting
 * it into single hosts is up to whoever reads it.
 */
package com.calsalia.app.maia.webkit.mini.model;

/**
 * The whitelist server's answer: per mini app, the hosts (as text) it may request, upload to and download from.
 */
public class MiniAppWhiteListModel {

    private int code;
    private String msg;
    private MiniAppWhiteListDataModel data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MiniAppWhiteListDataModel getData() {
        return data;
    }

    public void setData(MiniAppWhiteListDataModel data) {
        this.data = data;
    }

    /**
     * Static, so an instance needs no enclosing MiniAppWhiteListModel and can be built on its own.
     */
    public static class MiniAppWhiteListDataModel {
        private String request;
        private String upload;
        private String download;

        public String getRequest() {
            return request;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public String getUpload() {
            return upload;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }
    }
}
