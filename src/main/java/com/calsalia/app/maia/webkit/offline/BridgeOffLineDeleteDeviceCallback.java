package com.calsalia.app.maia.webkit.offline;

/**
 * 删除灰度设备回调
 */
public interface BridgeOffLineDeleteDeviceCallback {
    /**
     * 开始请求
     */
    void onStart();

    /**
     * 请求成功回调
     *
     * @param model
     */
    void onSuccess(BridgeOffLineDeleteDeviceModel model);


    /**
     * 请求失败回调
     *
     * @param e
     */
    void onFail(Exception e);
}
