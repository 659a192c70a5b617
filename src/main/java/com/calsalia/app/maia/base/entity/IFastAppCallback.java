package com.calsalia.app.maia.base.entity;

/**
 * Single-method interface, so it can be given as a lambda.
 */
public interface IFastAppCallback {
    /**
     * 执行加载小程序
     *
     * @param lightAppUrl 小程序url
     * @param isLightUrl  是否为点开网页内容
     */
    void doLoadFastApp(String lightAppUrl, boolean isLightUrl);
}
