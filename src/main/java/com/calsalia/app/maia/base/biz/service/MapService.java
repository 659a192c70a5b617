/*
 * Declares a location service: initMap takes a status setting and reports results through
 * LocationCallBack.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.map.MapLocationModel;
import com.calsalia.app.maia.base.common.map.MapLocationStatus;

public interface MapService extends IProvider {
    void initMap(MapLocationStatus mapLocationStatus, LocationCallBack callBack);

    /**
     * Failure carries an int error code plus a message.
     */
    interface LocationCallBack {
        void success(MapLocationModel locationModel);

        void failed(int errorCode, String error);
    }
}
