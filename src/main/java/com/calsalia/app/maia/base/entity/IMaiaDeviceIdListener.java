package com.calsalia.app.maia.base.entity;

/**
 * onError reports a numeric code and a message rather than an exception.
 */
public interface IMaiaDeviceIdListener {
    /**
     * 获取到设备信息
     *
     * @param deviceId        设备id
     */
    void onGetDeviceId(String deviceId);

    /**
     * 获取设备信息error
     *
     * @param errorCode       error码
     * @param exceptionMesage 错误信息
     */
    void onError(int errorCode, String exceptionMesage);
}
