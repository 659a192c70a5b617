/*
 * Decodes an image from the app's assets, found by the Uri's path, with the options the caller
 * gives.
 */
package com.calsalia.app.maia.image.edit.core.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解码 asset:///path 指向的 assets 图片，读取失败时返回 null.
 */
public class IMGAssetFileDecoder extends IMGDecoder {

    private final Context mContext;

    public IMGAssetFileDecoder(Context context, Uri uri) {
        super(uri);
        mContext = context;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        String path = getUri().getPath().replaceFirst("^/+", "");
        try (InputStream in = mContext.getAssets().open(path)) {
            // try-with-resources closes the stream whether decoding succeeds or not.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
