// Stand-in for the SDK's face liveness module (camera face check), absent from this program: every
// check ends at once on the cancel path, so the bridge replies to the page.
package com.calsalia.app.maia.standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.FaceLivingService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;

@Route(path = BaseConstant.ServicePath.SERVICE_FACE_LIVING)
public class FaceLivingServiceImpl implements FaceLivingService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openFaceLivingDetect(MaiaFaceLivingDetectCallback callback) {
        callback.onCancel();
    }
}
