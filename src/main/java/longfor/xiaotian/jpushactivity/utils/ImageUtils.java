/*
 * Turns NV21 camera preview frames into bitmaps by way of an in-memory JPEG, and writes bitmaps to
 * files. The save path returns false instead of throwing when the bitmap is null or recycled or
 * the write fails.
 */
package longfor.xiaotian.jpushactivity.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class ImageUtils {

    /** A camera preview frame (NV21) as a bitmap. */
    public static Bitmap getBitmapFromByte(byte[] nv21, int width, int height) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rect covers the whole frame at quality 100, so the JPEG step keeps every pixel at
        // the least loss before it is decoded back.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Missing parent folders are created first, so a path inside a new folder can still be
            // opened for writing.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }
}
