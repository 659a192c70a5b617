package com.calsalia.app.maia.base.entity;

/**
 * 读数据
 */
public interface MaiaNfcReadCallback {
    /**
     * 成功
     */
    void onRead(NfcBean nfcBean);

    /**
     * 失败
     */
    void onFail(int errorCode, String errorMsg);
}
