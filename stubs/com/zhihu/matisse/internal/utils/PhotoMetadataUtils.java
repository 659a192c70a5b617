/*
 * Stand-in for Matisse's PhotoMetadataUtils (Matisse is not served): getBitmapSize reads the
 * picture's bounds from a file or content uri and fits its width to the screen; a picture it cannot
 * read here (a network uri, a missing file) gets the screen's size.
 */
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.InputStream;

public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    public static Point getBitmapSize(Uri uri, Activity activity) {
        DisplayMetrics metrics = (activity != null ? activity.getResources() : Resources.getSystem()).getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String scheme = uri.getScheme();
        try (InputStream in = scheme == null || "file".equals(scheme) ? new FileInputStream(uri.getPath())
                : activity != null && !scheme.startsWith("http") ? activity.getContentResolver().openInputStream(uri) : null) {
            if (in != null) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            options.outWidth = 0;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
        if (options.outWidth <= metrics.widthPixels) {
            return new Point(options.outWidth, options.outHeight);
        }
        return new Point(metrics.widthPixels, (int) ((long) options.outHeight * metrics.widthPixels / options.outWidth));
    }
}
