/*
 * Declares a payment-authorization dialog whose outcome arrives through PayAuthCallBack.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PayAuthService extends IProvider {

    /**
     * Four outcomes: success with a key, commit or load failure with a string code and message, or
     * cancel.
     */
    interface PayAuthCallBack {
        void success(String payAuthKey);

        void commitFailed(String code, String error);

        void loadFailed(String code, String error);

        void cancel();
    }

    void openPayAuthDialog(String provider, String appId, String payAuthKey, PayAuthCallBack callBack);
}
