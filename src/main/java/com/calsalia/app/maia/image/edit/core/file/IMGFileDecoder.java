/*
 * Decodes an image from a local file named by the Uri's path.
 */
package com.calsalia.app.maia.image.edit.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解码 file:// 图片，文件不可读时返回 null.
 */
public class IMGFileDecoder extends IMGDecoder {

    public IMGFileDecoder(Uri uri) {
        super(uri);
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(getUri().getPath())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
