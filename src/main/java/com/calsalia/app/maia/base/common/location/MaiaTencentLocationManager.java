/*
 * Gets one position with address details from the Tencent location SDK and delivers it on the main
 * thread. A request checks four permissions, asking through RxPermissions on the top
 * FragmentActivity if needed. Then, through ordered ExecutorUtils tasks, it clears the shared
 * result, stamps a start time, and asks the SDK for a single fresh location. It polls that shared
 * volatile result until it is set or the wait runs out. The listener maps the SDK status to codes
 * 0, 1, 2 or 404, and a timeout gives 1002.
 */
package com.calsalia.app.maia.base.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 腾讯地图定位管理器
 */
public final class MaiaTencentLocationManager {

    /**
     * 单例
     */
    private static volatile MaiaTencentLocationManager mInstance;

    /**
     * 地图Location监听器
     */
    private TencentLocationListener mTencentLocationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int code, String desc) {

            // Every status, success or failure, sets mLocation, so the poll ends on the first
            // callback. Only a missing callback leads to the timeout and code 1002.
            if (code == TencentLocation.ERROR_OK) {
                // locationType 1 marks results from this manager.
                mLocation = new MaiaLocation(String.valueOf(tencentLocation.getLatitude())
                        , String.valueOf(tencentLocation.getLongitude()), 1
                        , tencentLocation.getAddress()
                        , tencentLocation.getAreaStat()
                        , tencentLocation.getNation()
                        , tencentLocation.getProvince()
                        , tencentLocation.getCity()
                        , tencentLocation.getCityCode()
                        , tencentLocation.getDistrict()
                        , tencentLocation.getStreet()
                        , tencentLocation.getTown()
                        , tencentLocation.getVillage()
                        , "定位成功", 0);
            } else if (code == TencentLocation.ERROR_NETWORK) {
                mLocation = new MaiaLocation(null, null, 1, "网络问题引起的定位失败", 1);
            } else if (code == TencentLocation.ERROR_BAD_JSON) {
                mLocation = new MaiaLocation(null, null, 1, "GPS, Wi-Fi 或基站错误引起的定位失败", 2);
            } else {
                mLocation = new MaiaLocation(null, null, 1, "未知原因引起的定位失败", 404);
            }

            LogUtils.i("======== 移除位置监听器成功 ========");
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    /**
     * 返回的位置信息
     */
    private volatile MaiaLocation mLocation;

    // 位置权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, //精准定位权限
            Manifest.permission.ACCESS_COARSE_LOCATION, //网络定位权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入文件
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS //额外定位指令权限
    };

    /**
     * 最大定位等待时间 30秒
     */
    private static final long MAX_WAIT_TIME = 30 * 1000;

    /**
     * Written by the first task and read by the polling task to measure the timeout.
     */
    private long mStartTime;

    /**
     * 返回实例对象
     */
    public static MaiaTencentLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (MaiaTencentLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new MaiaTencentLocationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 同步获取定位信息
     * (默认定位超时时长)
     *
     * @param callback 定位结果回调
     */
    public void getLocationSync(Callback callback) {
        getLocationSync(MAX_WAIT_TIME, callback);
    }

    /**
     * 同步获取定位信息
     *
     * @param maxWaitTime 定位超时时长
     * @param callback    定位结果回调
     */
    public void getLocationSync(final long maxWaitTime, final Callback callback) {
        //请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            // Below Android M, or when all four permissions are already granted, the dialog is
            // skipped. Without a FragmentActivity on top the dialog cannot be shown, and the
            // request ends with code 1002.
            Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
            if (!(topActivity instanceof FragmentActivity)) {
                callback.onResult(new MaiaLocation(null, null, 1, "无法获取GPS信息", 1002));
                return;
            }

            // Emits true only if all four permissions were granted; any denial ends the request
            // with code 1001.
            new RxPermissions((FragmentActivity) topActivity)
                    .request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isPermissionGranted) {
                    if (isPermissionGranted) {
                        getLocationSyncAfterRequestPermission(maxWaitTime, callback);
                    } else {
                        callback.onResult(new MaiaLocation(null, null, 1, "用户未授权", 1001));
                    }
                }
            });
        } else {
            getLocationSyncAfterRequestPermission(maxWaitTime, callback);
        }
    }

    /**
     * 请求完权限之后调用
     */
    private void getLocationSyncAfterRequestPermission(final long maxWaitTime, final Callback callback) {
        // 二次校验
        if (!checkPermissionAllGranted()) {
            // Repeats the check for callers that arrive without the dialog, such as the pre-M
            // path.
            callback.onResult(new MaiaLocation(null, null, 1, "用户未授权", 1001));
            return;
        }

        //记录开始时间
        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps a previous request's result from ending this wait at once.
                // It happens before the SDK call so that a fast callback is not wiped.
                mLocation = null;
                mStartTime = System.currentTimeMillis();
                // The listener is invoked on the main looper, so mLocation is written there while
                // the executor thread polls it.
                TencentLocationManager.getInstance(GlobalConfig.getApplication())
                        .requestSingleFreshLocation(null, mTencentLocationListener, Looper.getMainLooper());
            }
        });

        //等待位置监听器回调
        ExecutorUtils.submitSync(new Runnable() {
            // Relies on the start time stamped by the previous task. With the default 30000 ms and
            // 200 ms sleeps, it gives up after about 150 polls.
            @Override
            public void run() {
                //获取到位置或超时后结束等待
                while (mLocation == null && System.currentTimeMillis() - mStartTime <= maxWaitTime) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // On timeout mLocation is still null, and the callback gets error 1002.
                final MaiaLocation location = mLocation != null ? mLocation
                        : new MaiaLocation(null, null, 1, "无法获取GPS信息", 1002);
                //返回定位信息
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the captured snapshot, so a later request resetting mLocation
                        // cannot change what this callback receives. The result is also logged as
                        // JSON through Gson.
                        if (callback != null) {
                            callback.onResult(location);
                        }
                        Gson gson = new Gson();
                        LogUtils.i(gson.toJson(location));
                    }
                });
            }
        });
    }

    /**
     * 检查用户授权
     */
    private boolean checkPermissionAllGranted() {
        // All four entries must be granted, including the storage and extra-commands permissions,
        // before a request goes on.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void onResult(MaiaLocation location);
    }
}
