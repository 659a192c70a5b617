/*
 * Declares device id handling: initDeviceId takes a context, and getDeviceId delivers the id
 * through IMaiaDeviceIdListener, since it returns void.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;

public interface DeviceService extends IProvider {

    public void initDeviceId(Context context);
    public void getDeviceId(Context context, IMaiaDeviceIdListener listener);

}
