/*
 * Helpers behind the image preview. They turn a path or URL into a Glide request, tile watermark
 * text over bitmaps and build thumbnail placeholders for network images. The watermarking request
 * builders attach IMGPreviewTransformation and a signature from getSignatureKey. Cached results
 * therefore differ by watermark text and color, or by time when caching is off. Placeholders are
 * decoded once per thumbnail path and kept in a static map until clear is called.
 */
package com.calsalia.app.maia.image.preview.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemView;
import com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * 图片预览相关Utils.
 */
public class IMGPreviewUtils {

    /**
     * Static, so the cached placeholders outlive any one screen until clear empties the map.
     */
    private static HashMap<String, Drawable> thumbDrawable = new HashMap<>();

    /**
     * 处理去除协议之前的路径
     *
     * @param path 图片路径
     */
    public static String getFilePathWithoutScheme(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Uri parse = Uri.parse(path);
        String scheme = parse.getScheme();

        String filePath = path;

        // With no scheme, as for /sdcard/a.jpg, the path is returned unchanged.
        if (TextUtils.isEmpty(scheme)) {
            return path;
        }

        if (path.startsWith(scheme + ":////")) {
            filePath = path.replace(scheme + ":////", "");
        } else if (path.startsWith(scheme + ":///")) {
            filePath = path.replace(scheme + ":///", "");
        } else if (path.startsWith(scheme + "://")) {
            filePath = path.replace(scheme + "://", "");
        } else if (path.startsWith(scheme + ":/")) {
            filePath = path.replace(scheme + ":/", "");
        } else if (path.startsWith(scheme + ":")) {
            filePath = path.replace(scheme + ":", "");
        }
        return filePath;
    }


    /**
     * Example: with caching on, waterMark abc and color 255 give abc255, and an empty watermark
     * gives 0. With caching off, the key is the current millisecond time, so a later request
     * normally matches no earlier cached result.
     */
    public static String getSignatureKey(boolean isUseCache, String waterMark, int waterMarkColor) {
        String key;
        // 启用缓存时由水印文字和颜色决定签名，不启用缓存则使用当前时间戳
        if (!isUseCache) {
            key = String.valueOf(System.currentTimeMillis());
        } else {
            if (!TextUtils.isEmpty(waterMark)) {
                key = waterMark + waterMarkColor;

            } else {
                key = String.valueOf(0);
            }
        }
        return key;
    }

    /**
     * From KITKAT on, all paths go to one MediaScannerConnection scan with an empty completion
     * callback. Before that, one ACTION_MEDIA_MOUNTED broadcast is sent per file.
     */
    public static void refreshGallery(String... filePaths) {

        // 通知媒体库扫描文件，使其及时显示在相册中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(GlobalConfig.getApplication(), filePaths,
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            for (String filePath : filePaths) {
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(filePath)));
                GlobalConfig.getApplication().sendBroadcast(localIntent);
            }
        }
    }


    /**
     * Plain request with no watermark, placeholder or signature. photoPath must not be null,
     * because startsWith is called on it directly. Anything other than http(s) is stripped of its
     * scheme and loaded as a File.
     */
    public static RequestBuilder<Bitmap> buildGlideRequestBuilder(String photoPath) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(GlobalConfig.getApplication())
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        boolean isHttpRequest = photoPath.startsWith("https://") || photoPath.startsWith("http://");
        if (isHttpRequest) {
            requestBuilder.load(photoPath);
        } else {
            File file = new File(IMGPreviewUtils.getFilePathWithoutScheme(photoPath));
            requestBuilder.load(file);
        }
        return requestBuilder;
    }

    /**
     * Same base request as the one-argument overload, plus a watermark and a signature. A null or
     * empty photoPath becomes empty and so takes the local File branch.
     */
    public static RequestBuilder<Bitmap> buildGlideRequestBuilder(String photoPath, String thumb,
                                                                  String waterMark, int watermarkColor, boolean isUseCache) {

        RequestBuilder<Bitmap> requestBuilder = Glide.with(GlobalConfig.getApplication())
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        if (TextUtils.isEmpty(photoPath)) {
            photoPath = "";
        }
        boolean isHttpRequest = photoPath.startsWith("https://") || photoPath.startsWith("http://");
        if (isHttpRequest) {
            // 网络图片以缩略图作为占位
            requestBuilder.placeholder(getPlaceholderDrawable(IMGPreviewUtils.getFilePathWithoutScheme(thumb),
                    waterMark, watermarkColor));
            requestBuilder.load(photoPath);
        } else {
            // 本地图片始终使用缓存
            isUseCache = true;
            File file = new File(IMGPreviewUtils.getFilePathWithoutScheme(photoPath));
            requestBuilder.load(file);
        }
        // Applied to network and local images alike; when waterMark is empty, bitmapAddWaterMark
        // returns the bitmap unchanged.
        requestBuilder.transform(new IMGPreviewTransformation(waterMark, watermarkColor));
        // 给 glide 添加签名
        requestBuilder.signature(new ObjectKey(IMGPreviewUtils.getSignatureKey(isUseCache, waterMark, watermarkColor)));

        return requestBuilder;
    }

    /**
     * Loads the page image straight into imageView and stops the page's spinner when the load
     * ends. Unlike the overloads above, it loads a Uri and requests the size that
     * PhotoMetadataUtils.getBitmapSize reports for it, with high priority and fitCenter.
     */
    public static void buildGlideRequestBuilder(String photoPath,
                                                String thumb,
                                                String waterMark,
                                                int watermarkColor,
                                                boolean isUseCache,
                                                final ImageView imageView, final IMGPreviewItemView imgPreviewItemView) {


        if (TextUtils.isEmpty(photoPath)) {
            photoPath = "";
        }
        Uri uri = Uri.parse(photoPath);
        // A plain file path (what the bridge hands on) has no scheme, which Glide cannot load as a Uri.
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(photoPath));
        }
        Point size = PhotoMetadataUtils.getBitmapSize(uri, TopActivityProvider.getInstance().getTopActivity());

        RequestOptions options = new RequestOptions()
                .override(size.x, size.y)
                .priority(Priority.HIGH)
                .fitCenter();

        // The http check runs on the original string, so a scheme-less path turned into a file Uri
        // above still counts as local.
        boolean isHttpRequest = photoPath.startsWith("https://") || photoPath.startsWith("http://");
        Drawable placeholder = null;
        if (isHttpRequest) {
            // 网络图片以缩略图作为占位
            placeholder = getPlaceholderDrawable(IMGPreviewUtils.getFilePathWithoutScheme(thumb),
                    waterMark, watermarkColor);
            options.placeholder(placeholder);
        } else {
            // 本地图片始终使用缓存
            isUseCache = true;
        }
        options.transform(new IMGPreviewTransformation(waterMark, watermarkColor));
        // 给 glide 添加签名
        options.signature(new ObjectKey(IMGPreviewUtils.getSignatureKey(isUseCache, waterMark, watermarkColor)));

        // Copied into a final local because placeholder is reassigned above, and the anonymous
        // target below can capture only effectively final locals.
        final Drawable theFinallyPlaceholder = placeholder;
        Glide.with(GlobalConfig.getApplication())
                .load(uri).apply(options).into(new ImageViewTarget<Drawable>(imageView) {
            // Success and failure both stop and hide the spinner, so it does not stay visible
            // after a load has ended either way.
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                if (imgPreviewItemView != null) {
                    imgPreviewItemView.stopAnimation();
                }
            }

            @Override
            protected void setResource(@Nullable Drawable resource) {
                imageView.setImageDrawable(resource);
            }

            // For network images, the thumbnail placeholder doubles as the error image, so a
            // failed load keeps showing it. Local images get whatever errorDrawable Glide passes
            // in.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (theFinallyPlaceholder != null) {
                    super.onLoadFailed(theFinallyPlaceholder);
                } else {
                    super.onLoadFailed(errorDrawable);
                }
                if (imgPreviewItemView != null) {
                    imgPreviewItemView.stopAnimation();
                }
            }
        });
    }

    /**
     * Builds root/packageName/image/preview under FileUtils.getRootPath, creating missing folders,
     * and returns a file in it named from the current time. The file itself is not created.
     */
    public static File getImageFileSavePath() {
        File imagePath = new File(FileUtils.getRootPath(GlobalConfig.getApplication()) +
                File.separator + AppUtils.getPackageName(GlobalConfig.getApplication()) +
                File.separator + "image" + File.separator + "preview");
        if (!imagePath.exists()) {
            // noinspection ResultOfMethodCallIgnored
            imagePath.mkdirs();
        }

        return new File(imagePath, getImageFileName(System.currentTimeMillis()));
    }

    /**
     * The name has one-second resolution, JPEG_ plus yyyyMMdd_HHmmss plus .jpg, so two calls
     * within the same second give the same name.
     */
    private static String getImageFileName(long time) {
        return "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINA).format(new Date(time)) + ".jpg";
    }

    /**
     * 获取本地drawable 占位
     *
     * @param filePath      文件所在本地位置
     * @param waterMark     水印文字
     * @param watermarkColor 水印颜色
     * @return 占位Drawable
     */
    public static Drawable getPlaceholderDrawable(String filePath, String waterMark,
                                                  int watermarkColor) {
        if (TextUtils.isEmpty(filePath)) {
            return getDefaultPlaceholder();
        }
        // 缓存中取出来
        if (thumbDrawable.containsKey(filePath)) {
            return thumbDrawable.get(filePath);
        }

        FileInputStream fis;

        // A missing or unreadable file yields the transparent default, which is not cached, so the
        // next call tries the file again.
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            return getDefaultPlaceholder();
        }

        // Read before decoding; an IOException leaves ORIENTATION_NORMAL, so the image is not
        // rotated.
        int degree = getImageOrientation(filePath);

        Bitmap bitmap;
        // The stream is closed in finally whether or not decoding throws; a failure to close is
        // only logged.
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }

        if (bitmap == null) {
            return getDefaultPlaceholder();
        }
        // Copied to a mutable ARGB_8888 bitmap because bitmapAddWaterMark draws through a Canvas,
        // which needs a mutable bitmap.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Every value other than NORMAL, including undefined and mirrored ones, goes through
        // rotateImage. Those values map to 0 degrees, so the bitmap is only redrawn without
        // turning.
        if (degree != ExifInterface.ORIENTATION_NORMAL) {
            int rotateDegree = getImageRotateDegree(degree);
            bitmap = rotateImage(bitmap, rotateDegree);
        }
        bitmap = bitmapAddWaterMark(bitmap, waterMark, watermarkColor, 12);
        Drawable drawable = new BitmapDrawable(bitmap);

        thumbDrawable.put(filePath, drawable);
        return drawable;
    }

    /**
     * 缺省占位drawable
     *
     * @return 透明的占位Drawable
     */
    private static Drawable getDefaultPlaceholder() {
        // A new ColorDrawable on each call, filled from the maia_base_transparent color resource.
        final ColorDrawable transparent =
                new ColorDrawable(GlobalConfig.getApplication().getResources().getColor(R.color.maia_base_transparent));
        return transparent;
    }

    /**
     * @param view view
     * @param size size
     * @return 图片
     */
    private Bitmap transViewToBitmap(View view, int size) {
        // Forces the view to exactly size by size, lays it out at that size and draws it onto a
        // transparent bitmap; size 200 gives a 200x200 image whatever the view's own layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 获取本地图片角度
     *
     * @param imagePath imagePath
     * @return degree
     */
    private static int getImageOrientation(String imagePath) {
        ExifInterface exif;
        int degree = ExifInterface.ORIENTATION_NORMAL;
        try {
            exif = new ExifInterface(imagePath);
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return degree;
    }

    /**
     * 角度调整
     *
     * @param degree 角度
     * @return 调整角度
     */
    private static int getImageRotateDegree(int degree) {
        // Only the three pure rotation tags map to degrees; every other value, including the
        // mirrored tags, returns 0.
        int rotateDegree = 0;
        switch (degree) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateDegree = 270;
                break;
            default:
                break;
        }
        return rotateDegree;
    }

    /**
     * 图片旋转
     *
     * @param bitmap 图片
     * @param orientationDegree 角度
     * @return bitmap
     */
    private static Bitmap rotateImage(Bitmap bitmap, int orientationDegree) {
        // createBitmap sizes the new bitmap to fit the rotated image, so a 400x300 bitmap turned
        // 90 degrees becomes 300x400, filtered for smoother edges.
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        return bitmap;
    }


    /**
     * 清空临时缓存数据
     */
    public static void clear() {
        // Afterwards, each thumbnail path is decoded again on its next use.
        thumbDrawable.clear();
    }


    /**
     * 图片添加水印:
     * 1. 画布旋转 -10 度，依据图片宽度设置水印文字大小;
     * 2. 按行交错平铺水印文字;
     *
     * @param bitmap     图片
     * @param watermark  水印文字
     * @param paintColor 颜色
     * @param textSize   文字大小
     * @return 带水印图片
     */
    public static Bitmap bitmapAddWaterMark(
            Bitmap bitmap,
            String watermark,
            int paintColor,
            float textSize) {

        // Null or empty text returns the bitmap untouched. Otherwise the text is drawn onto the
        // bitmap passed in, which must be mutable, and that same object is returned.
        if (TextUtils.isEmpty(watermark)) return bitmap;

        int angle = -10;
        Paint paint;

        paint = new Paint();
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Text size scales with width against a base of 375: textSize 12 on a 750-wide bitmap
        // gives 24.
        paint.setTextSize(textSize * getRatio(bitmap.getWidth()));

        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.rotate(angle);
        float textWidth = paint.measureText(watermark);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int interleave = 0;
        // Rows start at height/8 and step by height/5 until they pass height+width, going beyond
        // the bottom edge under the -10 degree tilt. Each row starts at -width, shifted by 0, 1 or
        // 2 text widths in turn, and repeats the text every two widths. Example: a 750x1000 bitmap
        // gets rows at 125, 325 and so on up to 1725, which makes nine rows.
        int hSpacing = height / 8;
        while (hSpacing <= height + width) {
            float recordWidth = -width + interleave % 3 * textWidth;
            while (recordWidth < width) {
                canvas.drawText(watermark, recordWidth, hSpacing, paint);
                recordWidth += 2 * textWidth;
            }
            hSpacing = hSpacing + height / 5;
            interleave += 1;
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * 在图片左下角添加水印图片
     *
     * @param src           原图
     * @param watermark     水印图片
     * @param paddingLeft   左边距
     * @param paddingBottom 下边距
     * @return 新图片，src 为空时返回 null
     */
    public static Bitmap createBitmapWithWatermark(Bitmap src, Bitmap watermark, float paddingLeft, float paddingBottom) {
        // A null src returns null, but watermark is not checked. The result is a new bitmap the
        // size of src, with the watermark's bottom edge paddingBottom above the image's bottom.
        // For example, a 1000-high src, a 50-high watermark and paddingBottom 20 put the
        // watermark's top at y 930.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // draw src into
        canvas.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // draw watermark into
        float y = src.getHeight() - ww - paddingBottom;
        canvas.drawBitmap(watermark, paddingLeft, y, null);
        canvas.save();
        canvas.restore();
        return newb;
    }

    /**
     * 获取 View 的截图
     *
     * @param view view
     * @return 绘制缓存图片
     */
    public static Bitmap getViewBitmap(View view) {
        // Measures with size 0 and mode UNSPECIFIED, so the view takes its own preferred size,
        // then lays it out at that size. The returned bitmap belongs to the view's drawing cache.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        //利用layout函数设置子视图的尺寸和位置
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 文字缩放比例，以 375 宽度为基准
     *
     * @param width 图片宽度
     * @return ratio
     */
    private static float getRatio(int width) {
        // Float division keeps fractions: width 300 gives 0.8.
        return width / 375f;
    }
}
