/*
 * Gets one device position from Android's LocationManager and hands it to the caller's callback on
 * the main thread. A singleton registers two listeners, one for the network provider and one for
 * GPS, and each keeps its latest fix in a volatile field. A request makes sure location permission
 * is granted and that a provider is enabled, and registers the listeners again if they are not
 * active. It then submits three ordered tasks through ExecutorUtils: stamp a start time, poll for
 * a fix until the wait runs out, and post the result. After each delivered result the listeners
 * are removed and both fixes cleared.
 */
package com.calsalia.app.maia.base.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Android 系统定位管理器
 */
public final class MaiaGoogleLocationManager {

    /**
     * 单例
     */
    private static volatile MaiaGoogleLocationManager mInstance;

    /**
     * 网络定位监听器
     */
    private LocationListener mNetworkLocationListener = new LocationListener() {
        // Each fix overwrites the last; removeAllUpdates clears it after a result, so the next
        // request waits for a fix of its own.
        @Override
        public void onLocationChanged(Location location) {
            // This runs on the location service's callback thread and is read by the polling task,
            // which is why the field it writes is volatile.
            mNetworkLocation = location;
            LogUtils.e("latitude ："+location.getLatitude()+" ；longitude = "+location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Holds the latest network fix, or null when none has arrived since the last removeAllUpdates.
     */
    private volatile Location mNetworkLocation;

    /**
     * GPS定位监听器
     */
    private LocationListener mGpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A GPS fix takes precedence over a network fix in getBestLocation.
            mGpsLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private volatile Location mGpsLocation;


    // 位置权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, //精准定位权限
            Manifest.permission.ACCESS_COARSE_LOCATION //网络定位权限
    };

    /**
     * The default wait is 30 * 1000 = 30000 ms. With the 200 ms poll, that is about 150 checks
     * before the request reports code 1002.
     */
    private static final long MAX_WAIT_TIME = 30 * 1000;

    private LocationManager mLocationManager;
    /**
     * True once registration of both listeners has been attempted.
     */
    private boolean mIsInitSuccess;
    /**
     * Set by the first submitted task and read by the polling task, which measures its timeout
     * from it.
     */
    private long mStartTime;

    /**
     * Registration is tried at construction. If permission is missing or both providers are off,
     * it fails, and the flag lets a later request retry it; removeAllUpdates clears the flag too.
     */
    private MaiaGoogleLocationManager() {
        // This may be null; checkLocationManagerNotNull fetches the service again on each later
        // request.
        mLocationManager = (LocationManager) GlobalConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);

        mIsInitSuccess = initGpsRequest();
    }

    /**
     * 返回实例对象
     */
    public static MaiaGoogleLocationManager getInstance() {
        // Double-checked locking; the volatile field keeps another thread from seeing a partly
        // built instance.
        if (mInstance == null) {
            synchronized (MaiaGoogleLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new MaiaGoogleLocationManager();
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
            // Runtime permission dialogs exist only from Android M, so older devices go straight
            // on. RxPermissions needs a FragmentActivity, so without one on top the request ends
            // at once with code 1001.
            Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
            if (!(topActivity instanceof FragmentActivity)) {
                callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
                return;
            }

            // The subscriber receives true only when every entry in PERMISSIONS was granted, so
            // the result arrives later from the dialog rather than from this call.
            new RxPermissions((FragmentActivity) topActivity)
                    .request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isPermissionGranted) {
                    if (isPermissionGranted) {
                        getLocationSyncAfterRequestPermission(maxWaitTime, callback);
                    } else {
                        callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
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
        if (!checkLocationManagerNotNull()) {
            // The order matters: isOPen dereferences mLocationManager, so the non-null check must
            // come first. Permission is checked again because the pre-M path reaches here without
            // any runtime check.
            callback.onResult(new MaiaLocation(null, null, 0, "无法获取GPS信息", 1002));
            return;
        }

        if (!checkPermissionAllGranted()) {
            callback.onResult(new MaiaLocation(null, null, 0, "用户未授权", 1001));
            return;
        }

        if (!isOPen()) {
            // Either provider being enabled is enough; code 1000 is reported only when both GPS
            // and network are off.
            callback.onResult(new MaiaLocation(null, null, 0, "GPS服务未开启", 1000));
            return;
        }

        // Registration may have failed at construction or been undone by removeAllUpdates. Now
        // that permission and a provider are confirmed, it is tried again.
        if (!mIsInitSuccess) {
            mIsInitSuccess = initGpsRequest();
        }

        //记录开始时间
        ExecutorUtils.submitSync(new Runnable() {
            // The three tasks depend on running in submission order: the poll measures its timeout
            // from this stamp, and the last task assumes the wait is over.
            @Override
            public void run() {
                mStartTime = System.currentTimeMillis();
            }
        });

        //等待位置监听器回调
        ExecutorUtils.submitSync(new Runnable() {
            // Polls every 200 ms until either listener has stored a fix or maxWaitTime has passed.
            // For example, with 30000 ms and no fix it stops after about 150 sleeps. An interrupt
            // only cuts one sleep short and the loop goes on.
            @Override
            public void run() {
                //获取到位置或超时后结束等待
                while (getBestLocation() == null && System.currentTimeMillis() - mStartTime <= maxWaitTime) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //返回定位信息
        ExecutorUtils.submitSync(new Runnable() {
            @Override
            public void run() {
                // Posting to the main looper makes onResult and the listener removal run on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A fix can still arrive between the end of the wait and this check, so
                        // the outcome is decided here rather than in the poll.
                        if (getBestLocation() == null) {
                            callback.onResult(new MaiaLocation(null, null, 0, "无法获取GPS信息", 1002));
                        } else {
                            // These are doubles, so the numeric MaiaLocation constructor turns
                            // them into strings. locationType 0 marks this manager's results.
                            callback.onResult(new MaiaLocation(getBestLocation().getLatitude()
                                    , getBestLocation().getLongitude(), 0, "成功", 0));
                        }
                        // Runs after both a fix and a timeout, and clears mIsInitSuccess so the
                        // next request registers again.
                        removeAllUpdates();
                    }
                });
            }
        });
    }

    /**
     * 初始化GPS监听器,每1000毫秒内移动100米更新一次位置
     */
    @SuppressWarnings("all")
    private boolean initGpsRequest() {
        // Needs the service, both permissions and at least one enabled provider. Otherwise nothing
        // is registered, and false lets a later request retry.
        if (checkLocationManagerNotNull()
              && checkPermissionAllGranted()
                && isOPen()) {
            // Each registration is caught on its own, so one provider failing does not stop the
            // other, and true is still returned.
            try {
                // Updates come at most every 1000 ms and only after 100 m of movement.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, mNetworkLocationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, mGpsLocationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 初始位置管理器
     */
    private boolean checkLocationManagerNotNull() {
        // Fetches the service again if it was null before, so a later call can recover.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) GlobalConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }
        return mLocationManager != null;
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @return true 表示开启
     */
    @SuppressWarnings("all")
    private boolean isOPen() {
        // GPS卫星定位
        boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位（AGPS）
        boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 移除所有定位更新监听器
     */
    private void removeAllUpdates() {
        // Nothing can have been registered without the service.
        if (mLocationManager == null) {
            return;
        }
        try {
            if (mNetworkLocationListener != null) {
                mLocationManager.removeUpdates(mNetworkLocationListener);
            }
            if (mGpsLocationListener != null) {
                mLocationManager.removeUpdates(mGpsLocationListener);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // The next request registers again and waits for a fix of its own.
        mIsInitSuccess = false;
        mNetworkLocation = null;
        mGpsLocation = null;
    }

    /**
     * 检查用户授权
     */
    private boolean checkPermissionAllGranted() {
        // Returns false as soon as either fine or coarse location is not granted; both are needed.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * 返回最优location
     * <p>
     * GPS优于网络定位
     */
    private Location getBestLocation() {
        // GPS wins whenever it has a fix: with both a GPS and a network fix stored, the GPS one is
        // returned.
        if (mGpsLocation != null) {
            return mGpsLocation;
        }

        if (mNetworkLocation != null ) {
            return mNetworkLocation;
        }

        return null;
    }

    /**
     * Receives each outcome, success or failure, as a MaiaLocation whose code tells them apart.
     */
    public interface Callback {
        void onResult(MaiaLocation location);
    }
}
