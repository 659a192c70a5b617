/*
 * Declares one call that opens face living detection and reports through
 * MaiaFaceLivingDetectCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;

public interface FaceLivingService extends IProvider {

    void openFaceLivingDetect(MaiaFaceLivingDetectCallback callback);

}
