package com.calsalia.app.maia.uicomponent.service;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.uicomponent.image.MaiaImageLoader;
import com.calsalia.app.maia.uicomponent.image.support.ImageConfig;

/**
 * UI组件服务：网络图片经 MaiaImageLoader 的当前 ImageManager 加载。
 */
@Route(path = BaseConstant.ServicePath.SERVICE_UICOMPONET)
public class UIComponentServiceImpl implements UIComponentService {

    @Override
    public void init(Context context) {
    }

    /**
     * The three flags are the ImageConfig switches in their order (okhttp, memory cache, disk
     * cache); res is the placeholder and res2 the error image.
     */
    @Override
    public void maiaImageLoaderLoadNet(String url, ImageView imageView, boolean flag, boolean flag1, boolean flag2, int res, int res2) {
        ImageConfig config = new ImageConfig();
        config.setIsUseOkhttp(flag);
        config.setIsUseMemoryCache(flag1);
        config.setIsUseDiskCache(flag2);
        MaiaImageLoader.imageManager().loadNet(url, imageView, config, res, res2);
    }
}
