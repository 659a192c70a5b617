/*
 * Declares NFC card access. initNFC receives the Application, reads report through
 * MaiaNfcReadCallback, and writes of an NfcBean or a string report through MaiaNfcWriteCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;

public interface NFCService extends IProvider {
    /**
     * 初始化
     *
     * @param application
     */

    void initNFC(Application application);

    /**
     * 开启nfc read
     */
    void startNfcRead(MaiaNfcReadCallback nfcCallback);

    /**
     * 关闭开nfc read
     */
    void closeNfcRead();

    /**
     * 向nfc卡片写入数据
     *
     * @param nfcBean
     */
    void startNfcWrite(NfcBean nfcBean, MaiaNfcWriteCallback writeCallback);

    /**
     * 向nfc卡片写入数据
     *
     * @param data
     */
    void startNfcWrite(String data, MaiaNfcWriteCallback writeCallback);

    /**
     * 主动关闭掉写
     */
    void stopNfcWrite();

    /**
     * Unlike startNfcRead it takes no callback; closeNfcRead is the matching stop.
     */
    void openNfcRead();
}
