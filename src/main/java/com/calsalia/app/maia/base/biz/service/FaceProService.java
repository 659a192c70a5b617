/*
 * Declares the advanced face recognition provider. initFacePro takes a config or an isCloseFace
 * flag, and recognition and verify take a FaceProModel. Each answers through FaceProCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.config.FaceProConfig;
import com.calsalia.app.maia.base.entity.FaceProModel;
import com.calsalia.app.maia.base.entity.FaceProResponse;

/**
 * 高级人脸识别
 */
public interface FaceProService extends IProvider {

    void initFacePro(FaceProConfig config);

    void initFacePro(boolean isCloseFace);

    void recognition(FaceProModel faceProModel,FaceProCallback callback);

    void verify(FaceProModel faceProModel,FaceProCallback callback);

     interface FaceProCallback {
         /**
          * Returns a boolean, so the callback gives an answer back to the provider.
          */
         boolean response(FaceProResponse data);
    }

}
