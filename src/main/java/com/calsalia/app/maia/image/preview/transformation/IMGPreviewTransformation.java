/*
 * Glide bitmap transformation that draws tiled watermark text onto toTransform itself through
 * IMGPreviewUtils.bitmapAddWaterMark, with base text size 12, and does not use outWidth or
 * outHeight. Any two instances compare equal and share one hash code and one disk cache key,
 * whatever their text or color. Requests with different watermarks are therefore told apart only
 * by the signature that IMGPreviewUtils sets.
 */
package com.calsalia.app.maia.image.preview.transformation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;

import java.security.MessageDigest;

/**
 * 自定义裁剪图片添加水印.
 */
public class IMGPreviewTransformation extends BitmapTransformation {

    private String waterMark;
    private int PAINT_COLOR = Color.parseColor("#80E9E9E9");

    public static final int DEFAULT_WATER_MARK_COLOR = Color.parseColor("#80E9E9E9");

    private static final String ID =
            "com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation";
    /**
     * Encoded with the CHARSET constant that Glide's Key interface provides.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public IMGPreviewTransformation(String waterMark, int waterMarkColorRes) {
        this.waterMark = waterMark;
        this.PAINT_COLOR = waterMarkColorRes;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return IMGPreviewUtils.bitmapAddWaterMark(toTransform, waterMark, PAINT_COLOR, 12);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IMGPreviewTransformation;
    }

    @Override
    public int hashCode() {
        return 357041427;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }


}
