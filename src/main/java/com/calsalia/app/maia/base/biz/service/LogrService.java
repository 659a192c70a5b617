/*
 * Declares the Logr service contract: setup with a Context, log opening, user identification and
 * URL black-listing.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.ArrayList;

public interface LogrService extends IProvider {

    /**
     * 初始化
     *
     * @param context
     */
    void initLogr(Context context);
    /**
     * 打开日志
     */
    void openLog();
    /**
     * 用户的识别
     *
     * @param userId
     */
    void identify(String userId);

    /**
     * 注册黑名单
     *
     * @param blackUrlList
     */
    void registerBlackUrl(String blackUrlList);

    /**
     * List form of registerBlackUrl, which takes one String.
     */
    void registerBlackUrlList(ArrayList<String> blackUrlList);
}
