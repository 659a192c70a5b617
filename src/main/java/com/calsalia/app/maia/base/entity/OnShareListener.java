package com.calsalia.app.maia.base.entity;

/**
 * 分享点击接口
 */

public interface OnShareListener {

    /**
     * category分享分类
     * platType分享平台
     *
     * @param category
     * @param platType
     */
    void click(int category, int platType);

    /**
     * category分享分类
     * platType分享平台
     *
     * @param category
     * @param platType
     */
    void start(int category, int platType);

    /**
     * Failure reports a string code and message instead of the category and platform.
     */
    void fail(String code, String message);

    void success();

    void cancel();

    void notInstalled();
}
