/*
 * Declares face detection on raw bytes with width and height or on a Bitmap, and comparison of two
 * Bitmaps. Comparison returns a boolean and also sends an error code, rate and message to
 * Callback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface FaceService extends IProvider {
    /**
     * Mode values for compareFace; the overload with five arguments also takes a customRate float.
     */
    int FACE_COMPARE_MODE_RELAXED = 0;
    int FACE_COMPARE_MODE_STRICT = 1;
    int FACE_COMPARE_MODE_CUSTOM = -1;

    boolean detectFace(byte[] imgByte, int width, int height);
    boolean detectFace(Bitmap bitmap);
    boolean compareFace(Bitmap bitmap1, Bitmap bitmap2, Callback callback);
    boolean compareFace(Bitmap bitmap1, Bitmap bitmap2, int mode, Callback callback);
    boolean compareFace(Bitmap bitmap1, Bitmap bitmap2, int mode, float customRate, Callback callback);

    interface Callback {
        void onResult(int errorCode, float rate, String message);
    }
}
