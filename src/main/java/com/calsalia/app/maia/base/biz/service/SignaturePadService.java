/*
 * Declares a signature pad page opened by route name, with results delivered through a separately
 * registered SignatureCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SignaturePadService extends IProvider {
    void openPage(Context context, String routeName, String userName, String navColor);

    void registerCallback(SignatureCallback callback);

    interface SignatureCallback {
        void onFail(String errMsg);

        void onResult(String path);
    }
}
