// Stand-in for the SDK's iFly speech module (a vendor speech engine), absent from this program:
// enabling does nothing and every recognition ends at once on the cancel path.
package com.calsalia.app.maia.standin;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

@Route(path = BaseConstant.ServicePath.SERVICE_IFLY)
public class IFlyServiceImpl implements IFlyService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void enableIFlyAudio(Application app) {
    }

    @Override
    public void startRecordAndTextRecognition(FragmentActivity activity, AudioIFlyCallback callback) {
        callback.onCancel();
    }

    @Override
    public void startRecordAndTextRecognition(FragmentActivity activity, String audioEncodingExtension, AudioIFlyCallback callback) {
        callback.onCancel();
    }

    @Override
    public void startTextRecognition(FragmentActivity activity, AudioIFlyCallback callback) {
        callback.onCancel();
    }
}
