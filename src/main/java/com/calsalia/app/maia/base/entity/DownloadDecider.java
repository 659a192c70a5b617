package com.calsalia.app.maia.base.entity;

/**
 * webView 加载url时 是否允许系统自动打开下载
 */
public interface DownloadDecider {

    /**
     * 是否交由系统自动打开下载
     *
     * @param url                下载url
     * @param contentDisposition contentDisposition
     * @param webViewUserAgent  webViewUserAgent
     * @param mimeType          mimeType
     * @param contentLength     contentLength
     * @return true  - 打开下载
     */
    boolean accept(String url, String contentDisposition, String webViewUserAgent, String mimeType, long
            contentLength);
}
