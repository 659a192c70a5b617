/*
 * Reads device facts for reporting: screen size from display metrics, a persistent device
 * identifier, and the current network state. The identifier is computed once, from the telephony
 * device ID, the Android ID or a value derived from build fields, and is then cached in private
 * preferences so later calls return the same string. The network helpers read the application
 * context held by SharpGlobalConfig, so that config must hold a context before they run.
 * getNetworkConnectInfo sorts the active connection into a status flag and a generation code, and
 * getNetworkValue reduces that pair to one number.
 */
package com.calsalia.app.maia.sharp.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

import java.util.UUID;

public class SharpPhoneUtils {
    /**
     * Preference key under which the chosen identifier is cached; together with FILE_NAME it fixes
     * where the value persists, so renaming either makes existing installs compute the identifier
     * afresh.
     */
    private final static String DEVICE_ID = "deviceId";
    private final static String FILE_NAME = "data";

    /**
     * Width in pixels from the resources' current display metrics, so it swaps with the height
     * when the orientation changes.
     */
    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceId(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (preferences == null) {
            return "";
        }
        // A cached value wins, so the source chosen on the first call stays fixed; only an empty
        // cache runs the fallback chain below.
        String deviceId = preferences.getString(DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            // The telephony device ID is tried only below Android Q and only with READ_PHONE_STATE
            // granted. Any exception from the call is swallowed and leaves the value empty, so the
            // next source is tried.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (checkStatePermission(context)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            deviceId = telephonyManager.getDeviceId();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getAndroidId(context);
            }
            if (TextUtils.isEmpty(deviceId)) {
                // Last resort: a UUID built from build fields with the dashes removed, giving 32
                // hex characters; it is empty only if building it threw.
                deviceId = getDeviceUUID().replace("-", "");
            }
        }
        // The value is written back on every call that yields a non-empty result, including when
        // it came from the cache; apply() stores it asynchronously.
        if (!TextUtils.isEmpty(deviceId)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEVICE_ID, deviceId);
            editor.apply();
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取当前网络状态
     *
     * @return 当前网络状态(通过TelephonyManager.NETWORK_TYPE_无网)
     */
    public static String getTelephonyNetworkType() {
        // Returns a TelephonyManager.NETWORK_TYPE_* integer as text and never null. A missing
        // permission or a missing service both yield the unknown type, which getNetworkConnectInfo
        // maps to the not-connected pair.
        TelephonyManager telephonyManager = (TelephonyManager) SharpGlobalConfig.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Checked first because reading the network type needs READ_PHONE_STATE on newer
            // releases and throws without it.
            if (ActivityCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return String.valueOf(TelephonyManager.NETWORK_TYPE_UNKNOWN);
            }
            return String.valueOf(telephonyManager.getNetworkType());
        } else {
            return String.valueOf(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
    }

    /**
     * 获取当前第一个有用网络状态
     *
     * @return 当前第一个有用网络状态
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivity = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        } else {
            // May be null when no network is active; unlike the methods below, this one makes no
            // ACCESS_NETWORK_STATE check.
            return connectivity.getActiveNetworkInfo();
        }
    }

    private static WifiInfo getWifiInfo() {
        if (ActivityCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        WifiManager wifi = (WifiManager) SharpGlobalConfig.getApplicationContext().getApplicationContext().getSystemService("wifi");
        if (wifi == null) {
            return null;
        }

        return wifi.getConnectionInfo();
    }

    public static String getNetworkType() {
        // Three outcomes: null without the permission, empty text without a manager or an active
        // network, and otherwise the type name, such as WIFI or MOBILE.
        if (ActivityCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ConnectivityManager connect = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return "";
        } else {
            NetworkInfo info = connect.getActiveNetworkInfo();
            if (info == null) {
                return "";
            }
            return info.getTypeName();
        }
    }

    public static boolean isNetworkConnected() {
        if (ActivityCompat.checkSelfPermission(SharpGlobalConfig.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ConnectivityManager connect = (ConnectivityManager) SharpGlobalConfig.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return false;
        } else {
            NetworkInfo info = connect.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            // Checks availability only, not isConnected, so it can return true where
            // getNetworkConnectInfo reports not connected.
            return info.isAvailable();
        }

    }

    /**
     * 获取网络连接信息
     *
     * @return 网络连接信息（第一位：网络连接状态；第二位：如果第一位连接有效，该位正确表示连接状态）
     */
    public static String[] getNetworkConnectInfo() {
        // Element 0 is "1" for a usable connection and "0" otherwise. Element 1 is 1 for Wi-Fi, 2
        // to 5 for mobile generations, and 0 whenever element 0 is "0".
        String[] connectInfos = new String[2];
        NetworkInfo networkInfo = getNetworkInfo();
        // The connection must be both available and connected. Any other network type, such as
        // Ethernet, falls to the default branch and counts as not connected.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    connectInfos[0] = String.valueOf(1);// 网络状态：1连接
                    connectInfos[1] = String.valueOf(1);// 网络连接类型：1 wifi
                    break;
                case ConnectivityManager.TYPE_MOBILE:// 移动网络
                    String networkType = getTelephonyNetworkType();
                    if (networkType == null) {
                        connectInfos[0] = String.valueOf(0);
                        connectInfos[1] = String.valueOf(0);
                        break;
                    }
                    // For example, an LTE link gives NETWORK_TYPE_LTE and the pair {"1", "4"}. An
                    // unknown or unlisted subtype lands in the default branch and reports {"0",
                    // "0"}.
                    int type = Integer.valueOf(networkType);

                    switch (type) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:// 2g网 网络类型：2 2g
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 2g网
                        case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2g网
                        case TelephonyManager.NETWORK_TYPE_1xRTT:// 电信2g网
                        case TelephonyManager.NETWORK_TYPE_IDEN:// 移动2g网
                            connectInfos[0] = String.valueOf(1);
                            connectInfos[1] = String.valueOf(2);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:// 电信3g网 网络类型：3 3g
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:// 电信3g网
                        case TelephonyManager.NETWORK_TYPE_UMTS:// 联通3g网
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:// 电信3g网
                        case TelephonyManager.NETWORK_TYPE_EHRPD:// 电信3g网
                        case TelephonyManager.NETWORK_TYPE_HSUPA:// 联通3g网
                        case TelephonyManager.NETWORK_TYPE_HSDPA:// 联通3g网
                        case TelephonyManager.NETWORK_TYPE_HSPA:// 总称
                        case TelephonyManager.NETWORK_TYPE_HSPAP:// 联通3g网
                            connectInfos[0] = String.valueOf(1);
                            connectInfos[1] = String.valueOf(3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // 电信4g网 网络类型：4 4g
                            connectInfos[0] = String.valueOf(1);
                            connectInfos[1] = String.valueOf(4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:// 网络类型：5 5g
                            connectInfos[0] = String.valueOf(1);
                            connectInfos[1] = String.valueOf(5);
                            break;
                        default:
                            connectInfos[0] = String.valueOf(0);
                            connectInfos[1] = String.valueOf(0);
                            break;
                    }
                    break;
                default:
                    connectInfos[0] = String.valueOf(0);
                    connectInfos[1] = String.valueOf(0);
                    break;
            }
        } else {
            connectInfos[0] = String.valueOf(0);
            connectInfos[1] = String.valueOf(0);
        }
        return connectInfos;
    }

    /**
     * 获取网络连接信息值
     *
     * @return 网络连接信息值（1 wifi 2 2g 3 3g 4 4g 5 5g 6 无网）
     */
    public static int getNetworkValue() {
        String[] connectInfos = getNetworkConnectInfo();
        if (connectInfos.length != 2) {
            return 0;
        }
        // Only a "1" status returns the code: Wi-Fi gives 1 and LTE gives 4. Any "0" status
        // returns 6, including a connected mobile link of unknown subtype. A code that fails to
        // parse returns 0.
        if (TextUtils.equals(connectInfos[0], String.valueOf(1))) {
            int netValue = 0;
            try {
                netValue = Integer.parseInt(connectInfos[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return netValue;
        } else {
            return 6;
        }
    }

    private static String getDeviceUUID() {
        try {
            // Builds "171120" followed by eight digits, each the last digit of a field's length: a
            // BOARD of 7 characters adds 7, and a BRAND of 12 adds 2. The string's hash becomes
            // the high 64 bits and the SERIAL hash becomes the low 64 bits, each int sign-extended
            // to a long.
            String dev = "171120" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            return new UUID(dev.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
        }
        // Reached only when reading a build field or hashing threw; getDeviceId then returns empty
        // text and stores nothing.
        return "";
    }

    /**
     * 检测是否获得READ_PHONE_STATE权限
     *
     * @param context 上下文
     * @return 是否获得READ_PHONE_STATE权限
     */
    private static boolean checkStatePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
