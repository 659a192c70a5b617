/*
 * Exposes the NFC manager as a routed service. The annotation registers this class under the NFC
 * service path, so other modules can obtain it through the router by its interface. Each method
 * logs a debug line and forwards to the shared MaiaNfcManager singleton, so every caller works on
 * the same read and write state.
 */
package com.calsalia.app.maia.nfc.service;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.nfc.manager.MaiaNfcManager;

@Route(path = BaseConstant.ServicePath.SERVICE_NFC)
public class NFCServiceImpl implements NFCService {

    private Context mContext;

    @Override
    public void init(Context context) {
        // Only kept here; the NFC setup itself needs initNFC with the Application, because the
        // lifecycle callbacks are registered there.
        this.mContext = context;
    }

    @Override
    public void initNFC(Application application) {
        LogUtils.d("init NFC");
        MaiaNfcManager.get().initNFC(application);
    }

    @Override
    public void startNfcRead(MaiaNfcReadCallback readCallback) {
        LogUtils.d("startNfcRead NFC");
        MaiaNfcManager.get().startNfcRead(readCallback);
    }

    @Override
    public void openNfcRead() {
        LogUtils.d("openNfcRead NFC");
        MaiaNfcManager.get().openNfcRead();
    }

    @Override
    public void closeNfcRead() {
        LogUtils.d("closeNfcRead NFC");
        MaiaNfcManager.get().closeNfcRead();
    }

    @Override
    public void startNfcWrite(String content, MaiaNfcWriteCallback writeCallback) {
        LogUtils.d("startNfcWrite NFC");
        // Both write overloads replace the content and callback of any earlier write that has not
        // yet finished.
        MaiaNfcManager.get().startNfcWrite(content, writeCallback);
    }

    @Override
    public void startNfcWrite(NfcBean nfcBean, MaiaNfcWriteCallback writeCallback) {
        LogUtils.d("startNfcWrite NFC");
        MaiaNfcManager.get().startNfcWrite(nfcBean, writeCallback);
    }

    @Override
    public void stopNfcWrite() {
        LogUtils.d("stopNfcWrite NFC");
        MaiaNfcManager.get().stopNfcWrite();
    }

}
