/*
 * Resolves and caches a device identifier, and reads various device facts. The identifier is
 * looked up in this order: the in-memory curDeviceId, SharePreferenceHelper under KEY_DEVICE_INFO,
 * the key file read by FileHelper, then MsaKits, and finally a random UUID. Whichever source
 * succeeds is written back to both stores through saveDeviceID, so later lookups stop earlier.
 * Store work runs on ThreadHelper.INST, and listener callbacks are always posted to the main
 * looper through mainHandler. The remaining static methods are independent one-shot queries for
 * memory, storage, battery, screen, locale, time zone, debugging, root, emulator and location
 * state.
 */
package com.calsalia.app.maia.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.icu.util.TimeZone;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.device.helper.EmulatorCheckUtil;
import com.calsalia.app.maia.device.helper.FileHelper;
import com.calsalia.app.maia.device.helper.ReportHelper;
import com.calsalia.app.maia.device.helper.SharePreferenceHelper;
import com.calsalia.app.maia.device.helper.ThreadHelper;
import com.calsalia.app.maia.device.msa.IMaiaIdSupplier;
import com.calsalia.app.maia.device.msa.IMaiaIdentifierListener;
import com.calsalia.app.maia.device.msa.MsaKits;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

public class DeviceKits {
    /**
     * 默认OAID接口调用超时时间
     */
    public static final int DEFAULT_MSA_TIME_OUT = 3000;
    /**
     * Shared by callSuccess, callError and the timeout in getOAID, so listeners run on the main
     * thread and the timeout fires independently of worker threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 本机的deviceId
     */
    public static String curDeviceId = null;
    /**
     * Set by the first initDeviceId call that has a non-null context; later calls only log a
     * warning and return.
     */
    public static boolean isInit = false;
    /**
     * Generated once by createDeviceId and reused on later fallbacks in the same process, so
     * repeated failures yield one value.
     */
    public static String uuid = "";

    //---------------------------------------start deviceId begin---------------------------------------
    /**
     * deviceId存储的key
     */
    public static final String KEY_DEVICE_INFO = "maia_key_device_id";
    /**
     * Source tags passed to ReportHelper.reportDeviceId: TYPE_CUSTOM for the random-UUID fallback
     * and TYPE_MSA for MsaKits results.
     */
    public static final String TYPE_CUSTOM = "1";
    public static final String TYPE_MSA = "0";
    /**
     * Reset by initDeviceId and by each getDeviceId that misses memory, then passed to every
     * ReportHelper.reportDeviceId call as the start of the lookup.
     */
    public static long startTime = 0;

    //---------------------------------------start deviceId end---------------------------------------
    public static void getDeviceId(Context context, IMaiaDeviceIdListener listener) {
        // Waits DEFAULT_MSA_TIME_OUT, 3000 ms, for MsaKits before falling back.
        getDeviceId(context, DEFAULT_MSA_TIME_OUT, listener);
    }

    /**
     * Warms the cache in the background with no listener and reconciles the two stores. A value
     * found only in the file is copied into preferences, and a value found only in preferences is
     * rewritten to both stores. When neither store has a value, MsaKits is asked with no listener.
     * When both already hold values, curDeviceId keeps the preference value and nothing is
     * written.
     */
    public static void initDeviceId(Context context) {
        if (context == null) {
            return;
        }
        if (isInit) {
            LogUtils.w("已经初始化");
            return;
        } else {
            isInit = true;
        }
        startTime = System.currentTimeMillis();
        final Context app = context.getApplicationContext();
        ThreadHelper.INST.execute(app, () -> {
            // curDeviceId is assigned even when the preference is empty; in that case it stays
            // empty until a later branch fills it.
            curDeviceId = SharePreferenceHelper.getString(app, KEY_DEVICE_INFO);
            String fillKey = FileHelper.readKey(app);
            if (isEmpty(curDeviceId) && isNotEmpty(fillKey)) {
                curDeviceId = fillKey;
                SharePreferenceHelper.put(app, KEY_DEVICE_INFO, fillKey);
                return;
            }
            if (isNotEmpty(curDeviceId) && isEmpty(fillKey)) {
                saveDeviceID(app, curDeviceId);
                return;
            }
            if (isEmpty(curDeviceId) && isEmpty(fillKey)) {
                getOAID(app, DEFAULT_MSA_TIME_OUT, null);
            }
        });
    }

    /**
     * Answers from the cheapest source that has a value. A memory hit returns at once, the
     * preference is read on the calling thread, and only the file read and the MsaKits lookup run
     * on ThreadHelper.INST.
     */
    public static void getDeviceId(Context context, int timeout, IMaiaDeviceIdListener listener) {
        //内存优先
        if (!isStrEmpty(curDeviceId)) {
            callSuccess(curDeviceId, listener);
            return;
        }
        // Set only after the memory check, so a memory hit leaves startTime as the previous lookup
        // set it.
        startTime = System.currentTimeMillis();
        if (context == null) {
            callError(-2, "context is null", listener);
            return;
        }
        final Context app = context.getApplicationContext();
        // A preference hit goes through callSuccess, which also caches it in curDeviceId, but it
        // is not rewritten to the file.
        final String deviceId = SharePreferenceHelper.getString(app, KEY_DEVICE_INFO);
        if (isNotEmpty(deviceId)) {
            callSuccess(deviceId, listener);
            return;
        }
        //开启线程同步获取
        ThreadHelper.INST.execute(app, () -> {
            String fillKey = FileHelper.readKey(app);
            if (isNotEmpty(fillKey)) {
                callSuccess(fillKey, listener);
                // The listener is notified before the preference write, which runs on this worker
                // thread.
                SharePreferenceHelper.put(app, KEY_DEVICE_INFO, fillKey);
                return;
            }

            getOAID(app, timeout, listener);
        });
    }

    /**
     * 获取设备信息
     */
    private static void getOAID(Context context, int timeout, IMaiaDeviceIdListener listener) {
        //MSA sdk获取
        if (context == null) {
            callError(-2, "context is null", listener);
            return;
        }
        //超时处理
        final boolean[] isCallback = {false};
        try {
            // The cast expects the application context to be an Application; a ClassCastException
            // lands in the catch block and reports error -2.
            final Application app = (Application) context.getApplicationContext();
            if (!MsaKits.isInit) {
                MsaKits.init(app);
            }
            // Armed before the request, so a callback that never arrives still ends in
            // callCustomCreateId after timeout milliseconds.
            mainHandler.postDelayed(() -> {
                if (!isCallback[0]) {
                    isCallback[0] = true;
                    callCustomCreateId(context, listener, "get oaid timeout");
                }
            }, timeout);
            MsaKits.getDeviceIds(app, new IMaiaIdentifierListener() {
                @Override
                public void onSuccess(IMaiaIdSupplier supplier) {
                    if (isCallback[0]) {
                        return;
                    }
                    isCallback[0] = true;
                    LogUtils.d("onSuccess: msa>>>" + (supplier == null ? null : supplier.getOAID()));
                    // A null supplier or an empty identifier is handled like a failure and falls
                    // back to a generated UUID.
                    if (supplier == null || isStrEmpty(supplier.getOAID())) {
                        callCustomCreateId(context, listener, "oaid is empty");
                        return;
                    }
                    // The listener gets the value first; saveDeviceID then persists it to the
                    // preference and the file asynchronously.
                    callSuccess(supplier.getOAID(), listener);
                    saveDeviceID(app, supplier.getOAID());

                    ReportHelper.reportDeviceId(context, true, TYPE_MSA,
                            0, "success", startTime);

                }

                @Override
                public void onError(int code, String msg) {
                    if (isCallback[0]) {
                        return;
                    }
                    isCallback[0] = true;
                    LogUtils.d("errorMsg:" + msg);
                    ReportHelper.reportDeviceId(context, false, TYPE_MSA,
                            code, msg, startTime);

                    // The MsaKits error is reported with its own code, and the fallback is then
                    // reported separately as TYPE_CUSTOM.
                    callCustomCreateId(context, listener, msg);
                }
            });
        } catch (Throwable t) {
            // A throw that comes after the timeout or a callback has already run is dropped.
            // Otherwise the listener gets error -2, with no UUID fallback.
            if (isCallback[0]) {
                return;
            }
            isCallback[0] = true;
            callError(-2, t.getMessage(), listener);
            ReportHelper.reportDeviceId(context, false, TYPE_MSA,
                    -2, t.getMessage(), startTime);
        }
    }

    /**
     * Fallback used by the timeout and by both MsaKits failure paths. A success is reported with
     * code -4 and the reason that led here. An empty id is reported with -3, and the listener gets
     * error -2.
     */
    private static void callCustomCreateId(Context context, IMaiaDeviceIdListener listener, String msg) {
        String deviceId = createDeviceId(context);
        if (isStrEmpty(deviceId)) {
            callError(-2, "deviceId生成失败", listener);
            ReportHelper.reportDeviceId(context, false, TYPE_CUSTOM,
                    -3, "deviceId生成失败", startTime);
            return;
        }

        callSuccess(deviceId, listener);
        ReportHelper.reportDeviceId(context, true, TYPE_CUSTOM,
                -4, msg, startTime);
    }

    /**
     * 创建并保存DeviceID
     */
    private static String createDeviceId(Context context) {
        // Only an empty uuid triggers generation, so every fallback in the process returns the
        // same random value.
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        try {
            // A failure to schedule the save is only logged; the value is still returned, and
            // callSuccess caches it.
            saveDeviceID(context, uuid);
        } catch (Throwable t) {
            LogUtils.e(t.getMessage());
        }
        return uuid;
    }

    /**
     * On ThreadHelper.INST, updates the in-memory cache, writes the preference, then writes the
     * key file and logs its result. The parameter shadows the field, hence the DeviceKits
     * qualifier.
     */
    private static void saveDeviceID(Context context, final String curDeviceId) {
        final Context app = context.getApplicationContext();
        ThreadHelper.INST.execute(app, () -> {
            DeviceKits.curDeviceId = curDeviceId;
            SharePreferenceHelper.put(context, KEY_DEVICE_INFO, curDeviceId);
            LogUtils.d("saveDeviceID: " + curDeviceId + " file save state:" +
                    FileHelper.saveKey(context, curDeviceId));
        });
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID directly on each call, without caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String createCustomUUID() {
        try {
            // A fixed six-digit prefix followed by eight digits, each the length of one Build
            // field modulo 10; for example, a MODEL of length 12 contributes 2. The UUID's high
            // half is this string's hashCode and its low half is Build.SERIAL's hashCode, each int
            // sign-extended to a long, so identical build fields give an identical result.
            String m_szDevIDShort = "171120" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            // Any exception while reading the fields yields null instead of an identifier.
            return null;
        }
    }

    private static void callSuccess(final String deviceId, final IMaiaDeviceIdListener listener) {
        // Every success, from any source, replaces the in-memory cache, so the next getDeviceId
        // returns immediately.
        curDeviceId = deviceId;
        if (listener != null) {
            mainHandler.post(() -> listener.onGetDeviceId(deviceId));
        }
    }

    /**
     * Errors leave curDeviceId untouched and are dropped when there is no listener.
     */
    private static void callError(final int code, final String msg, final IMaiaDeviceIdListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onError(code, msg));
        }
    }

    //-----------------------------Maia Device info-------------------------------

    /**
     * 获取内存信息
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills outInfo in place.
        activityManager.getMemoryInfo(outInfo);
        return outInfo;
    }

    /**
     * 获取储存总大小
     */
    public static long getStorageTotalSize() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // Total bytes of the data partition, computed in long; for example, 1,000,000 blocks of
        // 4096 bytes give 4,096,000,000.
        return totalBlocks * blockSize;
    }

    /**
     * 获取剩余空间
     */
    public static long getStorageFreeSize() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        // Counts only the blocks available to applications, not every free block.
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static boolean isCharging(Context context) {
        boolean result = false;
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging; a missing status extra defaults to -1, which
        // gives false.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {
            result = true;
        }
        return result;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telManeger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManeger.getSimState();
        // Any state other than absent or unknown counts as a card, including locked or not-ready
        // states.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;

    }

    /**
     * 获取电池电量--百分比
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Raw EXTRA_LEVEL, which equals a percentage only when EXTRA_SCALE is 100; it is -1 when
        // the extra is missing.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//当前剩余电量百分比
    }

    /**
     * 获取电池电量--百分比
     */
    public static float getBatteryPercent(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//当前剩余电量百分比
        float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);//电量百分比分母范围
        // Scales the level to 0-100; for example, level 45 with scale 50 gives 90.0.
        return (level * 100) / scale;
    }

    /**
     * 获取屏幕当前亮度
     */
    public static int getScreenBrightness(Context context) {
        // 125 is returned when the setting is not found.
        return Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                125);//亮度值范围是0-255
    }

    /**
     * 获取屏幕最大亮度
     */
    public static int getScreenMaxBrightness() {
        try {
            final Resources resources = Resources.getSystem();
            // Looks up the framework's maximum brightness resource by name; an id of 0 means no
            // such resource exists.
            final int id = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (id != 0) {
                return resources.getInteger(id);
            }
        } catch (Throwable t) {
        }
        // Falls back to 255 when the resource is absent or the lookup throws.
        return 255;
    }

    /**
     * 获取前系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前时区
     */
    public static String getTimeZone() {
        // The ICU TimeZone exists only from API 24 (N); older devices use java.util.TimeZone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return TimeZone.getDefault().getID();
        }
        return java.util.TimeZone.getDefault().getID();
    }

    /**
     * 是否开启了abd
     */
    public static boolean isAbdEnable(Context context) {
        // Any value above 0 counts as enabled; a missing setting defaults to 0.
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) > 0;
    }

    /**
     * 是否root
     */
    public static boolean isRoot() {
        final String su = "su";
        final String[] locations = {"/system/bin/", "/system/xbin/"};

        // Root is reported only when an su file exists in one of the two directories and its ls
        // listing shows it as executable.
        for (String location : locations) {
            File file = new File(location + su);
            if (file.exists() && isCanExecute(location + su)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCanExecute(String filePath) {
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // In an ls -l line, index 3 is the owner execute position; 's' (setuid) or 'x'
                // counts as executable. For example, '-rwsr-xr-x' gives 's'.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process and the reader are released on every path, and close failures are
            // ignored.
            try {
                if (process != null) {
                    process.destroy();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * 获取是否是模拟器
     */
    public static boolean isEmulator(Context context) {
        boolean isEmulator = false;
        try {
            // Any throwable from the check is logged and treated as not an emulator.
            isEmulator = EmulatorCheckUtil.getSingleInstance().readSysProperty(context, null);
        } catch (Throwable t) {
            LogUtils.e("kits", t);
        }
        return isEmulator;
    }

    /**
     * android系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //是否打开gps
    public static boolean isOPenGps(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        //gps定位
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either GPS or network location being enabled counts as on.
        return isGpsProvider || isNetWorkProvider;
    }


    //----------------------------------Maia Device Info---------------------------
    /**
     * str是否为null或者是""空字符串
     */
    private static boolean isStrEmpty(String str) {
        // Same test as isEmpty: null or zero length.
        return str == null || str.length() == 0;
    }

    /**
     * str是否有值且字符长度大于0
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * str是否是null或者空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
