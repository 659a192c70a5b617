/*
 * Resizes or compresses a picture file and can also write a small thumbnail next to it, reporting
 * the result through a BitmapLoadCallback. Each setter stores an option and returns this for
 * chaining. startTask checks that the activity in the weak reference is still alive, then passes
 * the options to PictureScaleProvider. When the scaled file exists, the callback either gets its
 * path at once or createThumbnail runs a second scaling pass into a name_thumb.ext file beside it.
 * The thumbnail pass never reports failure, and findThumbnailPath rebuilds the same thumbnail name
 * to find it later.
 */
package com.calsalia.app.maia.base.common.provider;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片缩放;
 * 可同时实现图片缩放和生成缩略图功能.
 */
public class PictureProvider {

    // 需要进行图片格式化的文件
    private String mSrcPicturePath;
    // 文件名: xxxx 或者 xxxx.png
    private String mTargetSavePath;
    // 压缩好需要图片的质量，必须在(0.0,1.0]区间，默认1.0
    private float mTargetQuality = 1.0f;
    // 如果设置了该值则表示采用图片压缩，否则默认采用按比例压缩
    private long mThreshold;
    /**
     * Target size in pixels, passed to PictureScaleProvider as is; both stay 0 if resize is never
     * called.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    // 缩略图的宽高像素，默认60 * 60
    private int mThumbnailWidth = 60;
    private int mThumbnailHeight = 60;

    /**
     * Held weakly so a pending task does not keep a finished activity in memory; it is checked
     * before each scaling pass.
     */
    private WeakReference<FragmentActivity> mWeakReference;
    private boolean isCreateThumbnail;
    /**
     * May stay null, and then notifySuccess and notifyFail do nothing.
     */
    private BitmapLoadCallback mCallback;

    public PictureProvider(FragmentActivity activity, String srcPicturePath) {
        mWeakReference = new WeakReference<>(activity);
        mSrcPicturePath = srcPicturePath;
        mTargetSavePath = srcPicturePath;
    }

    public static PictureProvider get(FragmentActivity activity, String srcPicturePath) {
        return new PictureProvider(activity, srcPicturePath);
    }

    /**
     * file must not be null; its absolute path becomes both the source path and the default target
     * path.
     */
    public static PictureProvider get(FragmentActivity activity, File file) {
        return new PictureProvider(activity, file.getAbsolutePath());
    }

    /**
     * 设置新的图片文件名称，如果不设置，默认替换原文件名称
     */
    public PictureProvider setTargetSavePath(String targetSavePath) {
        mTargetSavePath = targetSavePath;
        return this;
    }

    /**
     * 设置是否创建缩略图，默认不创建缩略图
     *
     * @param createThumbnail true: 创建缩略图；false：不创建缩略图
     */
    public PictureProvider setCreateThumbnail(boolean createThumbnail) {
        isCreateThumbnail = createThumbnail;
        return this;
    }

    /**
     * Only the exact string "1" turns thumbnails on; null, "true" or "0" all turn them off.
     */
    public PictureProvider setCreateThumbnail(String thumbnail) {
        if (TextUtils.equals(thumbnail, String.valueOf(1))) {
            isCreateThumbnail = true;
        } else {
            isCreateThumbnail = false;
        }
        return this;
    }

    /**
     * 设置图片显示区域大小，单位像素
     *
     * @param targetWidth
     * @param targetHeight
     */
    public PictureProvider resize(int targetWidth, int targetHeight) {
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
        return this;
    }

    /**
     * 设置图片大小阈值: 达到阈值，则进行压缩，若小于阈值则不进行压缩
     */
    public PictureProvider setThreshold(long threshold) {
        mThreshold = threshold;
        return this;
    }

    /**
     * 设置缩略图显示区域大小，单位像素
     *
     * @param thumbnailWidth
     * @param thumbnailHeight
     */
    public PictureProvider resizeThumbnail(int thumbnailWidth, int thumbnailHeight) {
        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
        return this;
    }

    /**
     * 压缩后文件质量, 该值(0,1]
     */
    public PictureProvider setTargetQuality(float targetQuality) {
        // Values out of range fall back to 1.0 without an error: 0, -0.5 and 1.2 all give 1.0,
        // while 0.8 is kept.
        if (targetQuality <= 0 || targetQuality > 1) {
            mTargetQuality = 1.0f;
        } else {
            mTargetQuality = targetQuality;
        }
        return this;
    }

    public PictureProvider setBitmapLoadWatcher(BitmapLoadCallback callback) {
        mCallback = callback;
        return this;
    }

    public void startTask() {
        if (mWeakReference == null) {
            notifyFail(new Exception("Current activity has destroy"));
            return;
        }

        FragmentActivity activity = mWeakReference.get();
        // A destroyed activity is reported through notifyFail, and no scaling starts.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            notifyFail(new Exception("Current activity has destroy"));
            return;
        }

        // Thumbnail size and isCreateThumbnail are not passed here; they are used only after this
        // pass succeeds.
        PictureScaleProvider.get(activity, mSrcPicturePath)
                .setTargetSavePath(mTargetSavePath)
                .setTargetQuality(mTargetQuality)
                .setThreshold(mThreshold)
                .resize(mTargetWidth, mTargetHeight)
                .setBitmapLoadWatcher(new PictureScaleProvider.BitmapLoadCallback() {

                    @Override
                    public void onSuccess(String filePath) {
                        File compressedImageFile = new File(filePath);
                        // A reported success counts only if a regular file exists at the returned
                        // path; otherwise it is turned into a failure.
                        if (!compressedImageFile.exists() || !compressedImageFile.isFile()) {
                            notifyFail(new Exception("Can not find valid picture"));
                            return;
                        }

                        if (isCreateThumbnail) {
                            createThumbnail(filePath);
                        } else {
                            notifySuccess(filePath);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // 首先执行图片文件的变换如果失败或者异常，就通知到调用处
                        notifyFail(e);
                    }
                })
                .create();
    }

    /**
     * 生成图片缩略图
     */
    private void createThumbnail(final String srcPicturePath) {
        // Every early return here, and both outcomes of the thumbnail pass, end in notifySuccess
        // with the main file's path, so a thumbnail problem never fails the task.
        if (mWeakReference == null) {
            notifySuccess(srcPicturePath);
            return;
        }

        FragmentActivity activity = mWeakReference.get();
        if (ActivityUtils.isActivityDestroyed(activity)) {
            notifySuccess(srcPicturePath);
            return;
        }

        // Null when the file is missing or its name has no extension, and then no thumbnail is
        // made.
        File thumbFile = getThumbnailFile(srcPicturePath);
        if (thumbFile == null) {
            notifySuccess(srcPicturePath);
            return;
        }

        // Only the target path and size are set, so this pass does not receive mTargetQuality or
        // mThreshold.
        PictureScaleProvider.get(activity, srcPicturePath)
                .setTargetSavePath(thumbFile.getAbsolutePath())
                .resize(mThumbnailWidth, mThumbnailHeight)
                .setBitmapLoadWatcher(new PictureScaleProvider.BitmapLoadCallback() {

                    @Override
                    public void onSuccess(String filePath) {
                        notifySuccess(srcPicturePath);
                    }

                    @Override
                    public void onFail(Exception e) {
                        notifySuccess(srcPicturePath);
                    }
                })
                .create();
    }

    /**
     * 根据文件路径查找其缩略图路径
     */
    public static String findThumbnailPath(String srcPicturePath) {
        // Returns null unless the thumbnail already exists: a.jpg with no a_thumb.jpg beside it
        // gives null.
        File thumbFile = getThumbnailFile(srcPicturePath);
        if (thumbFile == null || !thumbFile.exists() || !thumbFile.isFile()) {
            return null;
        }

        return thumbFile.getAbsolutePath();
    }

    private static File getThumbnailFile(String srcPicturePath) {
        File file = new File(srcPicturePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Splits on literal dots, so a name with no dot gives one element.
        String[] arr = fileName.split("\\.");
        // A trailing dot, as in "a.", also gives one element because split drops trailing empty
        // strings, so that name is rejected too.
        if (arr.length < 2) {
            return null;
        }

        String extension = arr[arr.length - 1];
        // For photo.v2.png the extension is png, and the base drops 4 characters (png plus the
        // dot) to leave photo.v2, giving photo.v2_thumb.png in the same folder; a name like .png
        // gives _thumb.png.
        String baseFileName = fileName.substring(0, fileName.length() - extension.length() - 1);
        return new File(file.getParent(), baseFileName + "_thumb." + extension);
    }

    private void notifySuccess(String targetFilePath) {
        if (mCallback != null) {
            mCallback.onSuccess(targetFilePath);
        }
    }

    private void notifyFail(Exception e) {
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }

    private void refreshGallery(String... filePaths) {
        // From KitKat on, the paths go to MediaScannerConnection with an empty completion
        // listener; earlier versions send one ACTION_MEDIA_MOUNTED broadcast per file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 通知图库更新
            MediaScannerConnection.scanFile(GlobalConfig.getApplication(), filePaths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            for (String filePath : filePaths) {
                GlobalConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(filePath))));
            }
        }
    }

    /**
     * Holds an optional caller value, null with the no-argument constructor and returned as is by
     * getFlag; onSuccess receives the final file path and onFail the exception.
     */
    public static abstract class BitmapLoadCallback {
        private Object flag;

        public BitmapLoadCallback() {
        }

        public BitmapLoadCallback(Object flag) {
            this.flag = flag;
        }

        public Object getFlag() {
            return flag;
        }

        public abstract void onSuccess(String filePath);

        public abstract void onFail(Exception e);
    }

}
