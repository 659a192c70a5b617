/*
 * Declares watermarking: initWaterMark takes the Application and a config, then addWaterMark
 * overlays a mark on a given view, optionally with a describe map.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;

import java.util.Map;

public interface WaterMarkService extends IProvider {

    void initWaterMark(Application application, WaterMarkConfig config);

    /**
     * 添加水印
     *
     * @param anchorView 当前所在view
     */
    void addWaterMark(View anchorView);

    /**
     * 添加水印,用于权限管控
     *
     * @param anchorView 当前所在view
     * @param describe   权限描述信息
     */
    void addWaterMark(View anchorView, Map<String, Object> describe);
}
