/*
 * Pairs a URL with a map of extra headers so both can be passed along as one object; instances
 * come only from getInstance because the constructor is private.
 */
package longfor.xiaotian.jpushactivity.beans;

import java.util.Map;

public class LoadUrlWrap {
    private String url;
    /**
     * A raw Map type, so the key and value types are not checked when setting or reading.
     */
    private Map extraHeaders;

    public static LoadUrlWrap getInstance(String url, Map extraHeaders) {
        return new LoadUrlWrap(url, extraHeaders);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map getExtraHeaders() {
        return extraHeaders;
    }

    public void setExtraHeaders(Map extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    private LoadUrlWrap(String url, Map extraHeaders) {
        this.url = url;
        this.extraHeaders = extraHeaders;
    }
}
