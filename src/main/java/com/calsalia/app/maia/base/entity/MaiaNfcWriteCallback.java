package com.calsalia.app.maia.base.entity;

/**
 * 写数据
 */
public interface MaiaNfcWriteCallback {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFail(int errorCode, String errorMsg);
}
