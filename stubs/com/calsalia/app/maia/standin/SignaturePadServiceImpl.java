// Stand-in for the SDK's signature-pad module, absent from this program: opening the pad fails at
// once through the registered callback.
package com.calsalia.app.maia.standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.SignaturePadService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

@Route(path = BaseConstant.ServicePath.SERVICE_SIGNATURE)
public class SignaturePadServiceImpl implements SignaturePadService {
    private SignatureCallback callback;

    @Override
    public void init(Context context) {
    }

    @Override
    public void openPage(Context context, String routeName, String userName, String navColor) {
        if (callback != null) {
            callback.onFail("signature module absent");
        }
    }

    @Override
    public void registerCallback(SignatureCallback callback) {
        this.callback = callback;
    }
}
