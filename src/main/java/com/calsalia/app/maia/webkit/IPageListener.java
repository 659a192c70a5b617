/*
 * Page lifecycle listener whose six callbacks each receive the web view and a PageMessage, plus
 * PageInfo, the payload those messages carry. PageInfo has a private constructor, so instances
 * come only from its static factories and empty(); the X5 web view client builds one for each
 * start, url, finished or error event.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.PageMessage;

public interface IPageListener {

    void onPageStarted(IMaiaWebView webView, PageMessage message);

    void onPageUrl(IMaiaWebView webView, PageMessage message);

    void onPageProgress(IMaiaWebView webView, PageMessage message);

    void onPageFinished(IMaiaWebView webView, PageMessage message);

    void onPageError(IMaiaWebView webView, PageMessage message);

    void onPageTimer(IMaiaWebView webView, PageMessage message);

    /**
     * Snapshot of one page event: app key, page and resource URLs, description, progress, load
     * duration, extra parameter string and result code.
     */
    public static final class PageInfo {
        private String appkey;
        private String pageUrl;
        private String resUrl;
        private String desc;
        private int code;
        public int progress;
        private long duration;
        private String paramExtend;

        private PageInfo() {
        }

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        public String getResUrl() {
            return resUrl;
        }

        public void setResUrl(String resUrl) {
            this.resUrl = resUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getParamExtend() {
            return paramExtend;
        }

        public void setParamExtend(String paramExtend) {
            this.paramExtend = paramExtend;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Full form; duration comes before paramExtend here and in the seven-argument form, but
         * after it in the two code-less forms, so argument order differs between overloads.
         */
        public static PageInfo create(String appkey, String pageUrl, String resUrl, String desc, int progress, long duration, String paramExtend, int code) {
            PageInfo info = new PageInfo();
            info.appkey = appkey;
            info.pageUrl = pageUrl;
            info.resUrl = resUrl;
            info.desc = desc;
            info.progress = progress;
            info.duration = duration;
            info.paramExtend = paramExtend;
            info.code = code;
            return info;
        }

        public static PageInfo create(String appkey, String pageUrl, String resUrl, int progress, long duration, String paramExtend, int code) {
            PageInfo info = new PageInfo();
            info.appkey = appkey;
            info.pageUrl = pageUrl;
            info.resUrl = resUrl;
            info.progress = progress;
            info.duration = duration;
            info.paramExtend = paramExtend;
            info.code = code;
            return info;
        }

        /**
         * The code-less forms set code to Integer.MIN_VALUE, distinct from any real code including
         * 0 or negative WebView codes. Example: create("k", url, null, 40, "x", 1200) gives
         * progress 40, duration 1200, desc null and code Integer.MIN_VALUE.
         */
        public static PageInfo create(String appkey, String pageUrl, String resUrl, String desc, int progress, String paramExtend, long duration) {
            return create(appkey, pageUrl, resUrl, desc, progress, duration, paramExtend, Integer.MIN_VALUE);
        }

        public static PageInfo create(String appkey, String pageUrl, String resUrl, int progress, String paramExtend, long duration) {
            return create(appkey, pageUrl, resUrl, progress, duration, paramExtend, Integer.MIN_VALUE);
        }

        /**
         * Unlike the factories, this leaves code at 0, progress and duration at 0, and every
         * string null.
         */
        public static PageInfo empty() {
            return new PageInfo();
        }
    }

}
