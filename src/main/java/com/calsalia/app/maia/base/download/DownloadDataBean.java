/*
 * Progress record for an asynchronous download, identified by requestId. The flag in has tells
 * whether total and done carry meaningful sizes.
 */
package com.calsalia.app.maia.base.download;

public class DownloadDataBean {
    /**
     * 请求异步下载id
     */
    private String requestId;
    /**
     * 区标识
     * 0：无法获取
     * 1：需要获取下载进度
     */
    private Integer has = 0;
    /**
     * 区标识为1时有意义，
     * 文件大小
     */
    private Integer total = 0;
    /**
     * 区标识为1时有意义，
     * 当前大小
     */
    private Integer done;
    /**
     * file 路径path
     */
    private String downloadPath;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The flag starts at 0, meaning progress cannot be obtained. total and done are only
     * meaningful once it is 1.
     */
    public Integer getHas() {
        return has;
    }

    public void setHas(Integer has) {
        this.has = has;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * May return null, because done has no initial value, whereas has and total start at 0.
     * Unboxing it to int before setDone has been called throws a NullPointerException.
     */
    public Integer getDone() {
        return done;
    }

    public void setDone(Integer done) {
        this.done = done;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }


}
