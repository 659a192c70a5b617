// Stand-in for the SDK's WeChat kit (invoice picker in the WeChat app), absent from this program:
// the picker cannot open, reported as WeChat not installed (code 1000).
package com.calsalia.app.maia.standin;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;

@Route(path = BaseConstant.ServicePath.SERVICE_WECHATKIT)
public class WechatkitServiceImpl implements WechatkitService {
    private static final int WEIXIN_NOT_INSTALLED = 1000;
    private ChooseInvoiceCallback callback;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setChooseInvoiceCallback(ChooseInvoiceCallback chooseInvoiceCallback) {
        this.callback = chooseInvoiceCallback;
    }

    @Override
    public void sendChooseInvoiceReq(WechatkitInvoiceReq wechatkitInvoiceReq) {
        sendChooseInvoiceReq();
    }

    @Override
    public void sendChooseInvoiceReq() {
        if (callback != null) {
            callback.onOpenPageFail(WEIXIN_NOT_INSTALLED, "WeChat is not installed");
        }
    }
}
