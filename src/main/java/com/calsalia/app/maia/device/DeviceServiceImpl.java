/*
 * Exposes DeviceKits' device-ID methods as the DeviceService registered with ARouter under
 * BaseConstant.ServicePath.SERVICE_DEVICE. init does nothing, and both ID methods delegate
 * directly to DeviceKits.
 */
package com.calsalia.app.maia.device;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;

@Route(path = BaseConstant.ServicePath.SERVICE_DEVICE)
public class DeviceServiceImpl implements DeviceService {
    @Override
    public void init(android.content.Context context) {
    }

    @Override
    public void initDeviceId(Context context) {
        DeviceKits.initDeviceId(context);
    }

    @Override
    public void getDeviceId(Context context, IMaiaDeviceIdListener listener) {
        DeviceKits.getDeviceId(context, listener);
    }
}
