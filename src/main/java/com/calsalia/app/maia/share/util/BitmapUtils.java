/*
 * Bitmap helpers for the share module. They lower a bitmap's JPEG quality until it fits a kilobyte
 * limit, scale it to fit a box, write and read bitmap files, read image bounds, decode with a
 * computed sample size, convert between Drawable, Bitmap and bytes, and recycle an ImageView's
 * bitmap. The class holds no fields. getOptions reads bounds that getBitmapByFile passes through
 * computeSampleSize into the decode. Every size check measures encoded bytes in whole kilobytes by
 * integer division by 1024.
 */
package com.calsalia.app.maia.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description  :位图相关操作接口
 */
public class BitmapUtils {

    /**
     * 无限制
     */
    public static final int UNCONSTRAINED = -1;

    /**
     * 质量压缩
     *
     * @param image
     * @param limit
     * @return
     */
    public static Bitmap onCompressPicQuality(Bitmap image, int limit) {
        // limit is in kilobytes. The bitmap is first encoded at quality 100, and while the result
        // exceeds the limit it is re-encoded at 90, 80 and so on down to 10, stopping as soon as
        // it fits. Any exception returns the input bitmap unchanged.
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int options = 90;

            //循环判断如果压缩后图片是否大于limit,大于继续压缩
            while (baos.toByteArray().length / 1024 > limit) {
                // 重置baos即清空baos
                baos.reset();
                // 这里压缩options%，把压缩后的数据存放到baos中
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // 每次都减少10
                options -= 10;

                if (options < 1) {
                    break;
                }
            }
            // Quality drops by another 10 after the loop and, while still above 1, the image is
            // encoded once more. E.g. if the quality-100 encoding already fits, the loop never
            // runs and the bytes are re-encoded at 80.
            options -= 10;
            if (options > 1) {
                baos.reset();
                // 这里压缩options%，把压缩后的数据存放到baos中
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            // 把压缩后的数据baos存放到ByteArrayInputStream中
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            // The result comes from decoding the final bytes in baos rather than being the input
            // object.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(isBm, null, null);
            baos.close();

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 压缩图片
     *
     * @param image
     * @param limit
     * @return
     */
    public static Bitmap imgCompress(Bitmap image, int limit) {
        // Unlike onCompressPicQuality, null input gives null, and a bitmap whose quality-85 JPEG
        // already fits within limit kilobytes is returned as is.
        if (image == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int options = 85;
            image.compress(Bitmap.CompressFormat.JPEG, options, out);
            // 如果小于limit不压缩直接返回
            if (out.toByteArray().length / 1024 <= limit) {
                return image;
            }
            // The first pass repeats quality 85, then tries 75, 65 and on down to 5. After quality
            // 5, options becomes -5 and the loop ends even if the size still exceeds the limit.
            while (out.toByteArray().length / 1024 > limit) {
                // 尺寸，图片质量可以同步提升 重置out即清空out
                out.reset();
                // 这里压缩options%，把压缩后的数据存放到baos中
                image.compress(Bitmap.CompressFormat.JPEG, options, out);
                // 每次都减少10 降低图片压缩质量
                options -= 10;

                if (options < 1) {
                    break;
                }
            }
            // If the loop stopped at quality q because the image fit, this encodes once more at q
            // - 20 when that is above 1. E.g. fitting at 65 leads to a final encoding at 45.
            options -= 10;
            if (options > 1) {
                out.reset();
                // 这里压缩options%，把压缩后的数据存放到baos中
                image.compress(Bitmap.CompressFormat.JPEG, options, out);
            }

            ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is, null, null);
            out.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above, so the caller gets the original bitmap
        // back.
        return image;
    }


    /**
     * 压缩尺寸，等比例缩放图片
     *
     * @param imageOld
     * @param width    缩放后的最大宽度
     * @param height   缩放后的最大高度
     * @return 缩放后的图片。若发生异常返回null
     */
    Bitmap compressScale(Bitmap imageOld, int width, int height) {

        // The scale factor is the smaller of the width and height ratios, so the result fits
        // inside width x height with its aspect ratio kept. E.g. 2000 x 1000 into 500 x 500 gives
        // min(0.25, 0.5) = 0.25 and a 500 x 250 result. A box larger than the image enlarges it,
        // sizes are truncated to int, and anything thrown gives null.
        try {

            float scaleWidth = (float) width;
            float scaleHeight = (float) height;
            float scaleNum = Math.min(scaleWidth / imageOld.getWidth(), scaleHeight
                    / imageOld.getHeight());// 按比例缩放图片
            Matrix matrix = new Matrix();
            matrix.setScale(scaleNum, scaleNum);
            Bitmap imageNew = Bitmap.createScaledBitmap(imageOld,
                    (int) (imageOld.getWidth() * scaleNum),
                    (int) (imageOld.getHeight() * scaleNum), true);
            return imageNew;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将Bitmap保存到文件中
     *
     * @param bitmap       图片
     * @param targetOutput 文件
     * @return 保存成功-true 失败-false
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, final File targetOutput) {
        // A file with no parent, such as a bare file name, is rejected before any I/O.
        if (bitmap == null || targetOutput == null || targetOutput.getParentFile() == null) {
            return false;
        }

        if (!targetOutput.getParentFile().exists()) {
            // The result of mkdirs is not checked here. If the directory cannot be made, opening
            // the stream below throws an IOException and false is returned.
            targetOutput.getParentFile().mkdirs();
        }

        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(targetOutput);
            bos = new BufferedOutputStream(out);
            // Always written as JPEG at quality 85 whatever the file's extension. A true result
            // means no IOException occurred while opening, writing or flushing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are only logged, so they never change the returned value.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 从文件读取Bitmap
     *
     * @param targetInput 文件
     * @return 返回图片
     */
    public static Bitmap readBitmapFromFile(File targetInput) {
        // Returns null for a null, missing or non-regular file, and otherwise whatever the decode
        // produced.
        Bitmap bm = null;
        FileInputStream is = null;
        if (targetInput == null || !targetInput.exists() || !targetInput.isFile()) {
            return null;
        }
        try {
            is = new FileInputStream(targetInput);
            bm = NBSBitmapFactoryInstrumentation.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * 获取Bitmap.Option
     *
     * @param photoPath 图片路径
     * @return 返回Option
     */
    public static BitmapFactory.Options getOptions(String photoPath) {
        // With inJustDecodeBounds set, only the image bounds are read and no pixels are decoded.
        // The returned options keep that flag set until getBitmapByFile clears it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(photoPath, options);
        return options;
    }

    /**
     * 根据文件获取本地图片(优化解析速度)
     *
     * @param path      图片文件路径
     * @param options   缩放参数
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 返回Bitmap
     */
    public static Bitmap getBitmapByFile(String path, BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Expects options from getOptions so that outWidth and outHeight are already filled. With
        // null options the file is decoded at full size, and a missing file is caught and logged,
        // giving null.
        Bitmap bm = null;
        FileInputStream is = null;

        try {
            File f = new File(path);
            if (!f.exists()) {
                throw new FileNotFoundException();
            }

            is = new FileInputStream(f);
            if (options != null) {
                Rect screenRegion = getScreenRegion(maxWidth, maxHeight);
                int width = screenRegion.width();
                int height = screenRegion.height();
                // The larger bound is the per-side target and the product is the pixel-count
                // target. E.g. 1080 x 1920 gives 1920 and 2073600.
                int desiredScreenSize = Math.max(width, height);
                int minScreenSize = width * height;
                options.inSampleSize = computeSampleSize(options, desiredScreenSize, minScreenSize);
                // Cleared here so the decode below returns pixels instead of only bounds.
                options.inJustDecodeBounds = false;
            }
            bm = NBSBitmapFactoryInstrumentation.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bm;
    }

    /**
     * 计算图片合适的缩放
     *
     * @param options
     * @param desiredScreenSize
     * @param minScreenSize
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options, int desiredScreenSize, int minScreenSize) {
        // Up to 8, the initial factor is rounded up to a power of two (3 becomes 4, 5 becomes 8).
        // Above 8 it is rounded up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        int initialSize = computeInitialSampleSize(options, desiredScreenSize, minScreenSize);
        int roundedSize;

        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * screenSize is the factor that brings the pixel count down to minScreenSize, and
     * maxScreenSize is the smaller of the two per-side ratios to desiredScreenSize. The larger of
     * the two is returned. E.g. 4000 x 3000 with targets 1920 and 2073600 gives ceil(sqrt(12000000
     * / 2073600)) = 3 and min(2, 1) = 1, so 3 is returned and computeSampleSize rounds it to 4.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int desiredScreenSize, int minScreenSize) {
        double width = options.outWidth;
        double height = options.outHeight;

        // 按像素总数计算的缩放倍数
        int screenSize = (minScreenSize == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(width * height / minScreenSize));
        // 按边长计算的缩放倍数
        int maxScreenSize = (desiredScreenSize == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(width / desiredScreenSize), Math.floor(height / desiredScreenSize));

        // 按边长计算的倍数较小时，取按像素总数计算的倍数
        if (maxScreenSize < screenSize) {
            return screenSize;
        }

        // With both constraints off the factor is 1. With only the side constraint off,
        // maxScreenSize is 128 and the pixel-count factor is returned.
        if (minScreenSize == UNCONSTRAINED && desiredScreenSize == UNCONSTRAINED) {
            return 1;
        } else if (desiredScreenSize == UNCONSTRAINED) {
            return screenSize;
        }

        return maxScreenSize;
    }

    //get the screen bounds
    private static Rect getScreenRegion(int width, int height) {
        // Only wraps the given width and height in a Rect; no real screen size is read.
        return new Rect(0, 0, width, height);
    }

    /**
     * PNG is lossless, so the quality argument has no effect; ShareUtils.bitmap2Byte instead
     * encodes JPEG at 85.
     */
    public static byte[] bitmap2Byte(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A null bitmap or one without a chunk gives false.
     */
    public static boolean bitmapIsNinePatch(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        final byte[] chunk = bitmap.getNinePatchChunk();
        return chunk != null && NinePatch.isNinePatchChunk(chunk);
    }

    /**
     * 释放Bitmap资源
     */
    public static void releaseImageViewResource(ImageView imageView) {
        // Only a BitmapDrawable's bitmap is recycled, and only if it is not already recycled. The
        // drawable itself stays set on the view.
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static int[] getImageWidthHeight(String path) {

        // The result holds width then height, read from the bounds alone without decoding pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
         */
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        /**
         *options.outHeight为原始图片的高
         */
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 将Drawable转化为Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable yields the bitmap it holds. Anything else is drawn into a new bitmap of
        // its intrinsic size, using RGB_565 when opaque and ARGB_8888 otherwise. A drawable with
        // no intrinsic size makes createBitmap throw, which is caught and gives null.
        Bitmap bitmap = null;
        if (null == drawable) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            try {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 将Bitmap转为byte[]
     *
     * @param image
     * @return
     */
    public static byte[] toByte(Bitmap image) {
        // Uses the same JPEG quality-85 encoding as ShareUtils.bitmap2Byte.
        byte[] byteArray = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Drawable->Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Differs from drawable2Bitmap in three ways: a BitmapDrawable whose bitmap is null falls
        // through to drawing, the config is always ARGB_8888, and a missing intrinsic size becomes
        // a 1 x 1 bitmap instead of a failure.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = h = 1;
        }
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas so the drawable fills it. In the 1 x 1 fallback the whole
        // drawable is drawn into one pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
}
