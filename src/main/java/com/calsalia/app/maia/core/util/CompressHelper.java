package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calsalia.app.maia.base.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Scales a picture down to fit 720 x 960 and stores it as a JPEG of quality 80 in the cache
 * directory.
 */
public class CompressHelper {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static volatile CompressHelper sDefault;

    private final File mCacheDir;

    private CompressHelper(Context context) {
        mCacheDir = context.getApplicationContext().getCacheDir();
    }

    public static CompressHelper getDefault(Context context) {
        if (sDefault == null) {
            synchronized (CompressHelper.class) {
                if (sDefault == null) {
                    sDefault = new CompressHelper(context);
                }
            }
        }
        return sDefault;
    }

    /**
     * The compressed copy of file, or file itself when it cannot be decoded or written.
     */
    public File compressToFile(Context context, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_WIDTH && options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(mCacheDir, (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            return out;
        } catch (Exception e) {
            LogUtils.e(e);
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
