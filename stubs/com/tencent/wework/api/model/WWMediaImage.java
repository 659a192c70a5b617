// Stand-in for the WeCom OpenSDK image message: a file path or a bitmap.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

public class WWMediaImage extends WWMediaFile {
    public Bitmap image;

    public WWMediaImage() {
    }

    public WWMediaImage(Bitmap image) {
        this.image = image;
    }
}
