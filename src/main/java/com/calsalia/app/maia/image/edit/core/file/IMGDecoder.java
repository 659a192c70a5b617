/*
 * Holds the source Uri; each subclass reads it its own way and passes the options on to
 * BitmapFactory.
 */
package com.calsalia.app.maia.image.edit.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * 从 Uri 解码图片；inJustDecodeBounds 时只读尺寸并返回 null.
 */
public abstract class IMGDecoder {

    private final Uri uri;

    public IMGDecoder(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public abstract Bitmap decode(BitmapFactory.Options options);
}
