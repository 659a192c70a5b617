package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 反馈模块提供类
 *
 * maia -> base -> biz -> service -> FeedbackService
 */
public interface FeedbackService extends IProvider {

    /**
     * 反馈导航页
     */
    void showGuide(String token);

    /**
     * 反馈内容编辑页
     */
    void showPage(String token);

    /**
     * 反馈内容编辑页
     */
    void showPage(String token, String idList);

}
