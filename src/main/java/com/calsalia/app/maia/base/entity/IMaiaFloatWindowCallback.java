package com.calsalia.app.maia.base.entity;

/**
 * Single-method interface, so it can be given as a lambda.
 */
public interface IMaiaFloatWindowCallback {
    /**
     * 浮窗中的Tab点击
     *
     * @param webBean 内容
     * @param url     点击的url
     */
    void onPageOpen(WebFloatBean webBean, String url);
}
