/*
 * Watches the media store for newly added images and reports the ones that look like screenshots
 * to a listener. startCaptureScreenshots needs a FragmentActivity on top and the storage
 * permissions, which it requests through RxPermissions when missing. startCaptureScreenshotsTask
 * records the start time and registers observers on the internal and external image URIs, which
 * deliver on the main-thread handler. Each change queries the newest image row, checkScreenShot
 * filters it by time, size and path keywords, and checkCallback drops repeated paths before onShot
 * fires. stopCaptureScreenshots must be called on the main thread to unregister and reset state.
 */
package com.calsalia.app.maia.watermark.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.watermark.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WaterMarkScreenShotsManager {

    /**
     * Both permissions are checked in checkPermissionAllGranted and requested together, and every
     * one must be granted before observers are registered.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };
    /**
     * Used from JELLY_BEAN on, where width and height columns exist; older versions get the
     * shorter projection and fall back to decoding the file.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT};
    private Context mContext;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;
    /**
     * Epoch milliseconds of the last start; images whose DATE_TAKEN is earlier are rejected, and
     * stop resets it to 0.
     */
    private long mStartListenTime;
    private OnScreenShotListener mOnScreenShotListener;
    /**
     * Paths already reported, oldest first, capped at 20 entries by checkCallback.
     */
    private List<String> mHasCallbackPaths = new ArrayList<>();
    /**
     * Observers built with this handler get onChange on the main looper, so the fields here are
     * touched from the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Measured once in the constructor and used as the upper bound in checkScreenShot.
     */
    private Point mScreenRealSize;

    /**
     * 截屏事件监听
     */
    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    public WaterMarkScreenShotsManager(Context context) {
        mContext = context;
        mScreenRealSize = getRealScreenSize();
    }

    /**
     * 开始监听截屏
     */
    public void startCaptureScreenshots(OnScreenShotListener listener) {
        // RxPermissions needs a FragmentActivity; any other top activity makes this return without
        // storing the listener or registering anything.
        Activity activity = WaterMarkActivityManager.getInstance().getTopActivity();
        if(!(activity instanceof FragmentActivity)) {
            return;
        }

        // 检测读取权限是否被允许
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            RxPermissions permissions = new RxPermissions((FragmentActivity) activity);
            startCaptureScreenshotsTaskAfterRequestPermission(permissions, listener);
        } else {
            startCaptureScreenshotsTask(listener);
        }
    }

    /**
     * 开始查看截屏事件
     */
    private void startCaptureScreenshotsTask(OnScreenShotListener listener) {
        mOnScreenShotListener = listener;
        // 记录开始监听的时间
        mStartListenTime = System.currentTimeMillis();
        // 创建内容观察者
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler);
        // 注册内容观察者
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    /**
     * 权限请求处理
     */
    private void startCaptureScreenshotsTaskAfterRequestPermission(RxPermissions permissions, OnScreenShotListener listener) {
        // The result arrives asynchronously; the listener is stored only when all permissions are
        // granted, otherwise a toast is shown and nothing is registered.
        permissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGrantedAll) throws Throwable {
                if (isGrantedAll) {
                    startCaptureScreenshotsTask(listener);
                } else {
                    MainThreadPostUtils.toast("请开启权限");
                }
            }
        });
    }

    /**
     * 停止监听截屏
     */
    public void stopCaptureScreenshots() {
        // Called off the main thread this does nothing, so the observers stay registered and the
        // listener keeps firing.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // An unregister failure is only logged; the field is still cleared.
        if (mInternalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExternalObserver = null;
        }
        mStartListenTime = 0;
        // With the listener null, changes still in flight are dropped in handleMediaRowData.
        mOnScreenShotListener = null;
    }

    /**
     * 内容观察者
     */
    private class MediaContentObserver extends ContentObserver {
        private Uri mContentUri;

        private MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Queries the URI this observer was built for, not whichever URI actually changed;
            // selfChange is not used.
            handleMediaContentChange(mContentUri);
        }
    }

    /**
     * 处理媒体数据改变
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Rows are sorted newest DATE_ADDED first and only the first row is read; from R on
            // the sort clause carries no limit.
            cursor = mContext.getContentResolver().query(
                    contentUri,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16,
                    null,
                    null,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? MediaStore.Images.ImageColumns.DATE_ADDED + " desc"
                            : MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
            );
            if (cursor == null) {
                return;
            }
            // An empty table gives no callback.
            if (!cursor.moveToFirst()) {
                return;
            }
            // 获取各列的索引
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            // -1 marks a missing column, either before JELLY_BEAN or when getColumnIndex finds no
            // such column.
            int widthColumnIndex = -1;
            int heightColumnIndex = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                heightColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            }
            // 获取行数据
            String imagePath = cursor.getString(dataColumnIndex);
            long dateTaken = cursor.getLong(dateColumnIndex);
            int width = 0;
            int height = 0;
            // Falls back to reading the size from the file header when either column is missing.
            if (widthColumnIndex >= 0 && heightColumnIndex >= 0) {
                width = cursor.getInt(widthColumnIndex);
                height = cursor.getInt(heightColumnIndex);
            } else {
                // 获取不到宽高时，根据图片路径获取
                Point size = getImageSize(imagePath);
                width = size.x;
                height = size.y;
            }
            // 处理获取到的第一行数据
            handleMediaRowData(imagePath, dateTaken, width, height);

        } catch (Exception e) {
            // Any failure, such as a missing column or an unreadable row, is logged and swallowed;
            // the cursor is closed in finally either way.
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 获取图片大小
     */
    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixels are allocated; a failed decode leaves
        // non-positive sizes, which pass the size check in checkScreenShot.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * 处理媒体行数据
     */
    private void handleMediaRowData(String data, long dateTaken, int width, int height) {
        if (checkScreenShot(data, dateTaken, width, height)) {
            // checkScreenShot runs first so rejected rows are never recorded; checkCallback
            // records the path as a side effect and is skipped when there is no listener.
            if(mOnScreenShotListener != null && !checkCallback(data)) {
                mOnScreenShotListener.onShot(data);
            }
        }
    }

    /**
     * 验证截屏信息
     */
    private boolean checkScreenShot(String data, long dateTaken, int width, int height) {

        // 判断图片时间是否在开始监听后
        if(dateTaken < mStartListenTime || (System.currentTimeMillis() - dateTaken) > 10000) {
            return false;
        }

        // 判断图片尺寸是否符合截屏标准
        if (mScreenRealSize != null &&
                ((width > mScreenRealSize.x || height > mScreenRealSize.y)
                        && (height > mScreenRealSize.x || width > mScreenRealSize.y))) {
            return false;
        }

        // 是否包含截屏关键字
        if (TextUtils.isEmpty(data)) {
            return false;
        }

        // Only the path is lower-cased, so keys match only if they are lowercase themselves.
        data = data.toLowerCase();
        String[] keys = StringUtils.getStringArray(R.array.watermark_screenshots_key);
        // The first key found anywhere in the path accepts it; an empty key array accepts nothing.
        for (String key : keys) {
            if (data.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测回调信息
     */
    private boolean checkCallback(String imagePath) {

        // 是否已回调
        if(mHasCallbackPaths.contains(imagePath)) {
            // A repeated path returns true, which suppresses the callback.
            return true;
        }

        // 控制该列表的大小
        if(mHasCallbackPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                mHasCallbackPaths.remove(0);
            }
        }
        mHasCallbackPaths.add(imagePath);
        return false;
    }

    /**
     * 获取真实的屏幕大小
     */
    private Point getRealScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            // From API 17 getRealSize includes system bars; older versions try raw size by
            // reflection and fall back to the plain display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                try {
                    Method widthGetMethod = Display.class.getMethod("getRawWidth");
                    Method heightGetMethod = Display.class.getMethod("getRawHeight");
                    size.set(((Integer)widthGetMethod.invoke(display)),
                            (Integer)heightGetMethod.invoke(display));
                } catch (Exception e) {
                    size.set(display.getWidth(), display.getHeight());
                }
            }
        }

        // A zero dimension, such as when no window manager is available, falls back to
        // ScreenUtils.
        if(size.x == 0 || size.y == 0) {
            size.set(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        }
        return size;
    }

    /**
     * 检测指定的全部权限是否都是有效的
     * @return 是否全部的权限都是有效的
     */
    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Checks against the application context, not mContext, and returns false at the first
            // permission that is not granted.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
