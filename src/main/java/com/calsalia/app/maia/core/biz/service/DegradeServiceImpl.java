/*
 * ARouter sends route lookups that fail to this degrade service registered at
 * /maia_core/service/degrade. onLost only writes the postcard's path, group, name and action to
 * the debug log, and init only logs that setup ran.
 */
package com.calsalia.app.maia.core.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.calsalia.app.maia.base.util.LogUtils;

/**
 * AroutService的降级服务实现
 */
@Route(path = "/maia_core/service/degrade")
public class DegradeServiceImpl implements DegradeService {


    @Override
    public void onLost(Context context, Postcard postcard) {
        // 降级策略：最终path没找到时会回调这里
        LogUtils.d("onLost|" + postcard.getPath() + "|" + postcard.getGroup() + "|" + postcard.getName() + "|" + postcard.getAction());
    }


    @Override
    public void init(Context context) {
        LogUtils.d("init");
    }


}
