/*
 * Rescales or recompresses a picture file on a background thread, writes it as a JPEG to a target
 * path, and reports the new path or an error through BitmapLoadCallback. Callers set options with
 * the chained setters and then call create(). create() checks that the activity is still alive,
 * asks for storage permissions on API 23+ when they are missing, and then starts the task on the
 * thread pool. doInBackground returns a Bitmap or File on success or a String message on failure,
 * and onPostExecute turns that into onSuccess or onFail. Like any AsyncTask, an instance can run
 * only once.
 */
package com.calsalia.app.maia.base.common.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 图片压缩
 */
public class PictureScaleProvider extends AsyncTask<Void, Void, Object> {

    /**
     * Held weakly so a task that is still pending does not keep a finished activity in memory;
     * create() reads it once to check the activity is alive.
     */
    private WeakReference<FragmentActivity> mWeakReference;
    private Application mApplication;
    private BitmapLoadCallback mCallback;

    private String mSrcPicturePath;
    /**
     * Starts equal to the source path, so by default the source picture is overwritten in place.
     */
    private String mTargetSavePath;

    /**
     * Size limit in megabytes for copying the file unchanged; the default Long.MAX_VALUE and the
     * value 0 both turn that shortcut off.
     */
    private long mThreshold = Long.MAX_VALUE;
    /**
     * A width and height of 0 (the default) mean no downscaling, because the larger of the two is
     * checked against 0 before Glide is used.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    private float mTargetQuality = 1;
    private final long FILE_1M = 1024 * 1024;
    private final static String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ExifInterface mExifInterface;

    /**
     * 限制只从Activity 传递过来
     *
     * @param activity
     * @param srcPicturePath
     */
    public PictureScaleProvider(FragmentActivity activity, String srcPicturePath) {
        mWeakReference = new WeakReference<>(activity);
        mSrcPicturePath = srcPicturePath;
        mTargetSavePath = srcPicturePath;

        mApplication = activity.getApplication();
    }

    public static PictureScaleProvider get(FragmentActivity activity, String srcPicturePath) {
        return new PictureScaleProvider(activity, srcPicturePath);
    }

    public static PictureScaleProvider get(FragmentActivity activity, File srcPictureFile) {
        return new PictureScaleProvider(activity, srcPictureFile.getAbsolutePath());
    }

    public PictureScaleProvider setTargetSavePath(String targetSavePath) {
        mTargetSavePath = targetSavePath;
        return this;
    }

    public PictureScaleProvider setThreshold(long threshold) {
        mThreshold = threshold;
        return this;
    }

    public PictureScaleProvider resize(int targetWidth, int targetHeight) {
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
        return this;
    }

    public PictureScaleProvider setTargetQuality(float targetQuality) {
        // Values outside (0, 1] fall back to 1, which becomes JPEG quality 100; for example, 0.8
        // gives quality 80 and 1.5 gives 100.
        if (targetQuality <= 0 || targetQuality > 1) {
            mTargetQuality = 1;
        } else {
            this.mTargetQuality = targetQuality;
        }
        return this;
    }


    public PictureScaleProvider setBitmapLoadWatcher(BitmapLoadCallback callback) {
        mCallback = callback;
        return this;
    }

    public void create() {

        // A destroyed or missing activity is reported through onFail, and the task is not started.
        if (mWeakReference == null) {
            if (mCallback != null) {
                mCallback.onFail(new Exception("Current activity has destroy"));
            }
            return;
        }

        FragmentActivity fragmentActivity = mWeakReference.get();
        if (ActivityUtils.isActivityDestroyed(fragmentActivity)) {
            if (mCallback != null) {
                mCallback.onFail(new Exception("Current activity has destroy"));
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionAllGranted()) {
                // RxPermissions needs the live activity to show the request; the task starts only
                // after every permission is granted.
                startTaskAfterRequestPermission(fragmentActivity, new RxPermissions(fragmentActivity));
            } else {
                startTask();
            }
        } else {
            startTask();
        }

    }

    @SuppressLint("CheckResult")
    private void startTaskAfterRequestPermission(FragmentActivity fragmentActivity, RxPermissions rxPermissions) {
        rxPermissions
                .request(PERMISSIONS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if (aBoolean) {
                            startTask();
                        } else {
                            if (mCallback != null) {
                                // The message asks the user to enable the permissions; a denial
                                // ends the flow here without running the task.
                                mCallback.onFail(new Exception("请开启权限"));
                            }
                        }
                    }
                });
    }


    private void startTask() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Running on the thread pool lets several compressions run in parallel. A second
                // create() on the same instance makes AsyncTask throw, and the catch below reports
                // that through onFail.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                execute(new Void[]{});
            }
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onFail(e);
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground. Clearing the paths when the source is
        // missing makes doInBackground return the error string at once.
        if (TextUtils.isEmpty(mSrcPicturePath)) {
            mSrcPicturePath = "";
            mTargetSavePath = "";
        } else {
            File srcPicFile = new File(mSrcPicturePath);
            if (!srcPicFile.exists()) {
                mSrcPicturePath = "";
                mTargetSavePath = "";
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {

        if (TextUtils.isEmpty(mSrcPicturePath)) {
            return "The srcPicturePath is NULL";
        }

        Bitmap tempBitmap = null;
        boolean rotatedByGlide = false;
        File mTempFile = new File(mSrcPicturePath);

        if (!mTempFile.exists()) {
            return "The srcPicturePath is not exists, please open permission";
        }

        // An empty target path falls back to the source path, which means writing in place.
        if (TextUtils.isEmpty(mTargetSavePath)) {
            mTargetSavePath = mSrcPicturePath;
        }

        LogUtils.d(mThreshold + "|" + mTempFile.length() + "|" + (mThreshold * FILE_1M) + "|" + (mTempFile.length() <= (mThreshold * FILE_1M)));
        // Example: with threshold 2 the limit is 2,097,152 bytes, so a 1,500,000-byte file is
        // copied as is and the method returns the File. copyFile does nothing when the source and
        // target paths match.
        if (mThreshold != Long.MAX_VALUE && mThreshold != 0 &&
                mTempFile.length() <= (mThreshold * FILE_1M)
        ) {
            try {
                copyFile(mTempFile, new File(mTargetSavePath));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return "Copy picture fail";
            }
            return mTempFile;
        }

        try {
            // The source EXIF is read before anything is written, because in-place mode deletes
            // the source file before the tags are copied back.
            mExifInterface = new ExifInterface(mSrcPicturePath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        //优先用Glide
        try {
            final int[] srcWidthAndHeight = decodeBitmapOptions(mSrcPicturePath);
            // Example: resize(1080, 1920) on a 3000x4000 source gives 1920 < 4000, so Glide scales
            // the picture to fit inside 1080x1920. A source with unknown size reports 0 and is
            // decoded at full size.
            final int mFinalTargetLength = Math.max(mTargetWidth, mTargetHeight);
            final int mSrcMaxValue = Math.max(srcWidthAndHeight[0], srcWidthAndHeight[1]);

            LogUtils.d(mFinalTargetLength + "|" + mSrcMaxValue + "｜" + srcWidthAndHeight[0] + "*" + srcWidthAndHeight[1]);

            if (mFinalTargetLength > 0 && mSrcMaxValue > mFinalTargetLength) {
                tempBitmap = Glide.with(mApplication)
                        .asBitmap()
                        .load(mTempFile)
                        .centerInside()
                        .submit(mTargetWidth, mTargetHeight)
                        .get();
                // Glide applies the EXIF rotation to the pixels while decoding, so the orientation
                // tag is reset below to keep the picture from being rotated twice.
                rotatedByGlide = true;

            } else {
                tempBitmap = NBSBitmapFactoryInstrumentation.decodeFile(mSrcPicturePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both decode paths swallow their exceptions, so a null bitmap is the only sign that
        // decoding failed.
        if (tempBitmap == null) return "Create bitmap fail";


        // When writing in place, the new JPEG is written to a temporary file and replaces the
        // source only after the write succeeds.
        boolean inPlace = TextUtils.equals(mSrcPicturePath, mTargetSavePath);
        String writePath = inPlace ? mTargetSavePath + ".tmp" : mTargetSavePath;

        File targetSavePicFile = new File(mTargetSavePath);
        // When the target is a different file, any old file there is removed before the new JPEG
        // is written.
        if (!inPlace && targetSavePicFile.exists()) {
            targetSavePicFile.delete();
        }

        //生成新文件
        try {
            FileOutputStream fos = null;
            fos = new FileOutputStream(writePath);
            // Output is always JPEG, whatever the source format; quality is mTargetQuality scaled
            // to 0–100.
            boolean compressed = tempBitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100 * mTargetQuality), fos);
            fos.flush();
            fos.close();
            // In in-place mode a failure at this point leaves the source untouched, because only
            // the .tmp file has been written.
            if (!compressed) return "Compress bitmap fail";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "Save picture fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Save picture fail";
        }

        if (inPlace) {
            // The source is removed first so that the temporary file can be renamed into its path.
            mTempFile.delete();
            if (!new File(writePath).renameTo(targetSavePicFile)) return "Replace source picture fail";
        }


        try {
            // Copies every EXIF tag from the source onto the new file. Any failure here is only
            // logged, and the compressed file still counts as a success.
            ExifInterface newExifInterface = new ExifInterface(mTargetSavePath);
            saveExifInterface(mExifInterface, newExifInterface);
            if (rotatedByGlide) {
                newExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                newExifInterface.saveAttributes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute reports mTargetSavePath on success and does not pass this bitmap to the
        // callback.
        return tempBitmap;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (mCallback == null) return;

        // Both the copy shortcut (File) and the compression path (Bitmap) count as success, and
        // the callback receives the target path.
        if (o instanceof Bitmap || o instanceof File) {
            //返回 新路径
            mCallback.onSuccess(mTargetSavePath);
        }

        if (o instanceof String) {
            LogUtils.e("压缩图片出现异常：" + o);
            mCallback.onFail(new Exception((String) o));
        }
    }

    /**
     * 获取像素宽高
     *
     * @param pathName
     */
    private int[] decodeBitmapOptions(String pathName) {
        int[] outWidthAndHeight = {0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to get the dimensions, without allocating pixels. If that gives no
        // size, the EXIF width and length tags are used instead, each defaulting to 1.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            try {
                ExifInterface exifInterface = new ExifInterface(pathName);
                int outWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                int outHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                outWidthAndHeight[0] = outWidth;
                outWidthAndHeight[1] = outHeight;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            outWidthAndHeight[0] = options.outWidth;
            outWidthAndHeight[1] = options.outHeight;
        }
        // Any size that is not positive becomes {0, 0}, so the caller does not take the Glide
        // branch.
        if (outWidthAndHeight[0] <= 0 || outWidthAndHeight[1] <= 0) {
            outWidthAndHeight[0] = 0;
            outWidthAndHeight[1] = 0;
        }
        return outWidthAndHeight;
    }



    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Uses the application context from GlobalConfig; a single permission that is not
            // granted makes the result false.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private void saveExifInterface(ExifInterface source, ExifInterface target) {
        if (source == null || target == null) return;

        try {
            // Every public field of ExifInterface whose name starts with TAG holds a tag name. The
            // value of each is read and used to copy that tag from source to target when it is
            // present.
            Field[] fields = ExifInterface.class.getFields();
            if (fields == null) return;

            for (Field field : fields) {
                String name = field.getName();
                if (TextUtils.isEmpty(name)) continue;
                if (!name.startsWith("TAG")) continue;
                Object fieldValue = field.get(ExifInterface.class);
                if (fieldValue != null) {
                    String tagValue = source.getAttribute(fieldValue.toString());
                    if (tagValue != null) {
                        target.setAttribute(fieldValue.toString(), tagValue);
                    }
                }
            }


            // A single save writes all the copied tags to the target file.
            target.saveAttributes();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 复制文件到目标路径
     *
     * @param oldFile
     * @param newFile
     */
    private void copyFile(File oldFile, File newFile) {
        if (!oldFile.exists()) return;
        String oldPath = oldFile.getAbsolutePath();
        String newPath = newFile.getAbsolutePath();
        // Copying a file onto itself is skipped, so the threshold shortcut leaves an in-place
        // target as it is.
        if (TextUtils.equals(oldPath, newPath)) return;

        if (newFile.exists()) {
            newFile.delete();
        }

        makeDirs(newFile.getAbsolutePath());

        try (InputStream bis = new FileInputStream(oldFile.getAbsolutePath());
             OutputStream bos = new FileOutputStream(newFile, false)) {
            byte[] data = new byte[2048];
            for (int len; (len = bis.read(data)) != -1; ) {
                bos.write(data, 0, len);
            }
            bos.flush();

        } catch (FileNotFoundException e) {
            // I/O failures are rethrown unchecked; doInBackground catches them and returns "Copy
            // picture fail".
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    /**
     * 如果文件路径所在的文件夹路径不存在，则创建路径中不存在的文件夹
     *
     * @param filePath
     * @return
     */
    private static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        // Returns true when the folder already exists. It returns false for a path without a
        // separator, and otherwise returns the result of mkdirs.
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    /**
     * 由文件路径获取文件夹路径
     *
     * @param filePath
     * @return
     */
    private static String getFolderName(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int filePos = filePath.lastIndexOf(File.separator);
        // Example: "/a/b/c.jpg" gives "/a/b". A path with no separator gives an empty string, and
        // a null or empty path is returned as it is.
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }


    public static abstract class BitmapLoadCallback {

        /**
         * A value the caller chooses, stored only so it can be read back through getFlag to tell
         * callbacks apart.
         */
        private Object flag;

        public BitmapLoadCallback() {
        }

        public BitmapLoadCallback(Object flag) {
            this.flag = flag;
        }


        /**
         * @return 自己指定的唯一判断值
         */
        public Object getFlag() {
            return this.flag;
        }

        public abstract void onSuccess(String path);

        public abstract void onFail(Exception error);
    }


}
