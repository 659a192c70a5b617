package com.calsalia.app.maia.base.entity;

/**
 * 网页加载回调
 */
public interface IPageProgress {
    /**
     * 页面加载开始
     *
     * @param maiaWebView IMaiaWebView
     * @param url         网址
     */
    void onPageStarted(IMaiaWebView maiaWebView, String url);


    /**
     * 页面加载结束
     *
     * @param maiaWebView IMaiaWebView
     * @param url         网址
     */
    void onPageFinished(IMaiaWebView maiaWebView, String url);

    /**
     * 通知宿主当前标题
     *
     * @param maiaWebView IMaiaWebView
     * @param title       标题
     */
    void onReceivedTitle(IMaiaWebView maiaWebView, String title);

    /**
     * 通知宿主进度
     *
     * @param maiaWebView IMaiaWebView
     * @param progress    进度
     */
    void onPageProgressChanged(IMaiaWebView maiaWebView, int progress);


    /**
     * 页面加载错误
     *
     * @param maiaWebView IMaiaWebView
     * @param errorCode   错误码
     * @param description 错误描述(原生错误描述)
     * @param failingUrl  错误页面
     * @param detail      错误详情
     */
    void onPageError(IMaiaWebView maiaWebView, int errorCode, String description, String failingUrl, String detail);

}
