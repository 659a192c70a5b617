/*
 * Declares one shared image-loading call.
 */
package com.calsalia.app.maia.base.biz.service;

import android.widget.ImageView;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 某些需要统一标准的用户界面和交互部分用此组件
 */
public interface UIComponentService extends IProvider {

    /**
     * flag, flag1, flag2, res and res2 are positional, so callers must keep this order.
     */
    void maiaImageLoaderLoadNet(String url, ImageView imageView, boolean flag, boolean flag1, boolean flag2, int res, int res2);
}
