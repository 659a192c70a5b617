package com.calsalia.app.maia.base.entity;

import com.calsalia.app.maia.base.common.ImageDataBean;

import java.util.List;

/**
 * onCancel means the user cancelled, not that the page was left. onOvertime and onFailPermission
 * are reported apart from onFail.
 */
public interface MaiaFaceLivingDetectCallback {

    /**
     * success
     *
     * @param uriList
     */
    void onSuccess(final List<ImageDataBean> uriList);

    /**
     * faile
     *
     * @param code error  code
     * @param msg  error msg
     */
    void onFail(int code, String msg);

    /**
     * 进行了取消操作
     * 注意 不是退出页面
     */
    void onCancel();

    /**
     * 人脸识别超时
     */
    void onOvertime();

    /**
     * 没有摄像头权限
     */
    void onFailPermission();
}
