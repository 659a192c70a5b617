package com.calsalia.app.maia.webkit.offline;

/**
 * 注册设备回调
 */
public interface BridgeOffLineRegisterDeviceCallback {

    /**
     * 开始请求
     */
    void onStart();

    /**
     * 请求成功回调
     *
     * @param model
     */
    void onSuccess(BridgeOffLineRegisterDeviceModel model);


    /**
     * 请求失败回调
     *
     * @param e
     */
    void onFail(Exception e);
}
