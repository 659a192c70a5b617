// Stand-in for the SDK's payment-authorisation module (a billing service), absent from this program:
// it answers unpaid, through the cancel path, and never succeeds.
package com.calsalia.app.maia.standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.PayAuthService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

@Route(path = BaseConstant.ServicePath.SERVICE_PAYAUTH)
public class PayAuthServiceImpl implements PayAuthService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openPayAuthDialog(String provider, String appId, String payAuthKey, PayAuthCallBack callBack) {
        callBack.cancel();
    }
}
