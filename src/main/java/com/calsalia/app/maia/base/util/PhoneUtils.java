/*
 * Static helpers that read device and environment information from Android system services, mostly
 * through the application from GlobalConfig. They cover status bar height, a lasting device
 * identifier, MAC and IPv4 addresses, network type and state, the high-contrast text setting,
 * build strings, battery level, and signal levels. The device ID flow begins with
 * getDeviceId(FragmentActivity, ...), which asks for READ_PHONE_STATE through PermissionProvider.
 * On a grant it calls getDeviceId(Context), which reads a value cached in preferences and rebuilds
 * it on a miss. getMacAddress first tries the interface that holds the local IPv4 address, then
 * falls back by API level. getSignalStrength reports through SignalCallback and removes its
 * listener after the first update.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.tbruyelle.rxpermissions3.Permission;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class PhoneUtils {

    /**
     * Preferences key under which getDeviceId(Context) caches the identifier between calls.
     */
    private static final String DEVICE_ID = "deviceId";

    public static int getStatusBarHeight() {
        Resources resources = GlobalConfig.getApplication().getResources();
        // getIdentifier returns 0 when the platform has no such dimen, so the height stays 0 in
        // that case.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");//获取状态栏高度的资源id
        int height = 0;
        if (resourceId > 0) {
            height = GlobalConfig.getApplication().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 动态申请权限获取deviceID
     */
    public static void getDeviceId(final FragmentActivity act, final DeviceIdListener listener) {
        // Only denied and deniedAlways call onFails. grantAll does nothing, so the ID is delivered
        // only from granted, and only once grantedCount equals allPermissionsGranted.
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void denied(Permission permission, int allPermissionsGranted, int grantedCount, int deniedCount) {
                listener.onFails();
            }

            @Override
            public void deniedAlways(Permission permission, int allPermissionsGranted, int grantedCount, int deniedCount) {
                listener.onFails();
            }

            @Override
            public void grantAll() {

            }

            @Override
            public void granted(Permission permission, int allPermissionsGranted, int grantedCount, int deniedCount) {
                if (allPermissionsGranted == grantedCount) {
                    String deviceId = PhoneUtils.getDeviceId(act);
                    listener.onSuccess(deviceId);
                }

            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Uses the IMEI when {@code android.Manifest.permission#READ_PHONE_STATE} is granted,
     * otherwise falls back to the Android ID or a generated UUID.
     *
     * @return the device ID, cached in preferences
     */
    public static String getDeviceId(Context context) {
        // A cached value is reused unless it is empty or made only of zeros and dashes. Every path
        // ends by writing the final non-empty value back under DEVICE_ID.
        String deviceId = SharePreferenceUtils.getString(context, DEVICE_ID, "");
        if (StringUtils.isEmpty(deviceId) || isAllZero(deviceId)) {
            // The IMEI is only read before Android 10 (Q) and only with READ_PHONE_STATE. A thrown
            // exception is logged, and the method moves on to the next source.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkStatePermission(context)) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        deviceId = telephonyManager.getDeviceId();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }

            if (StringUtils.isEmpty(deviceId)) {
                deviceId = getAndroidId(context);
            }
            // An Android ID made only of zeros and dashes is cleared, which forces the generated
            // UUID fallback below.
            if (isAllZero(deviceId)) {
                deviceId = "";
            }
            if (StringUtils.isEmpty(deviceId)) {
                // A UUID string has 36 characters including four dashes, so removing the dashes
                // leaves 32 hex characters. If getDeviceUUID fails it returns "", so the result
                // stays empty and is not stored.
                deviceId = getDeviceUUID().replace("-", "");
            }
        }
        // Only a non-empty ID is saved, so a failed lookup leaves no cached value and the next
        // call tries again.
        if (StringUtils.isNotEmpty(deviceId)) {
            SharePreferenceUtils.put(context, DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Check whether a non-empty input value consists only of zeros and dashes.
     *
     * @param value
     * @return
     */
    private static boolean isAllZero(String value) {
        // A null or empty input returns false, so an empty ID is handled by the emptiness checks
        // and not by this one. For example, "0000-0000" loses every zero and dash, leaves "", and
        // returns true.
        if (StringUtils.isNotEmpty(value)) {
            value = value.replace("0", "")
                    .replace("-", "")
                    .trim();
            return StringUtils.isEmpty(value);
        }
        return false;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sources are tried in order: the interface bound to the local IPv4 address, then wlan0 on API
     * 23 and above, or WifiInfo below that. Returns "" when every source gives nothing.
     */
    public static String getMacAddress() {
        String localMacAddressFromIp = "";
        localMacAddressFromIp = getLocalMacAddressFromIp();
        String strMacAddr = "";
        if (!TextUtils.isEmpty(localMacAddressFromIp)) {
            strMacAddr = localMacAddressFromIp;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                strMacAddr = getMacOnMarshmallow();
            } else {
                WifiInfo wifi = getWifiInfo();
                if (wifi != null) {
                    strMacAddr = wifi.getMacAddress();
                }
            }
        }
        return strMacAddr;
    }

    private static String getLocalMacAddressFromIp() {
        String mac_s = "";
        try {
            byte[] mac;
            // getLocalInetAddress may return null. Any exception on this path is caught, logged,
            // and turns into an empty result.
            NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalInetAddress());
            mac = ne.getHardwareAddress();

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // Masking with 0xFF turns the signed byte into 0–255 before hex conversion. Single
                // digits get a leading zero: byte 0x0A gives "a", which becomes "0a".
                String s = Integer.toHexString(mac[i] & 0xFF);
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            // Upper-cased and colon-separated, so bytes 0x0A and 0x1B give "0A:1B".
            mac_s = buf.toString().toUpperCase();
            LogUtils.e("+++++获取成功了" + mac_s);
        } catch (Exception e) {
            LogUtils.e("+++++获取失败了" + e.getMessage());
        }
        return mac_s;
    }

    /**
     * 获取设备local Ip地址
     *
     * @return local ip address
     */
    public static InetAddress getLocalInetAddress() {
        // Returns the first non-loopback IPv4 address in interface enumeration order, or null. ip
        // is reset to null after each rejected candidate, so a non-null value after the inner loop
        // means a match was found.
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) { // 是否还有元素
                NetworkInterface ni = en_netInterface.nextElement(); // 得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses(); // 得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1
                            && ip instanceof Inet4Address) {
                        LogUtils.e("++++获取成功了ip: " + ip.getHostAddress());
                        break;
                    }
                    ip = null;
                }
                // Leaves the outer loop once the inner loop has found an address.
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            LogUtils.e(e);
        }
        return ip;
    }

    private static String getMacOnMarshmallow() {
        String address = "";

        try {
            // Reads the hardware address of the wlan0 interface as colon-separated upper-case hex
            // pairs. Returns "" when the interface or its address is missing or when anything
            // throws.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface == null) {
                return address;
            }
            byte[] addrBytes = networkInterface.getHardwareAddress();
            if (addrBytes == null) {
                return address;
            }
            StringBuilder addrStr = new StringBuilder();
            for (int i = 0; i < addrBytes.length; i++) {
                byte b = addrBytes[i];
                if (i == addrBytes.length - 1) {
                    addrStr.append(String.format("%02X", b));
                } else {
                    addrStr.append(String.format("%02X:", b));
                }
            }
            address = addrStr.toString();
        } catch (Exception e) {
        }

        return address;
    }

    public static String getTelephonyNetworkType() {
        TelephonyManager telephonyManager = (TelephonyManager) GlobalConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the numeric network type as a string. Without READ_PHONE_STATE, or with no
        // TelephonyManager, it returns NETWORK_TYPE_UNKNOWN, which is "0".
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(GlobalConfig.getApplication(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return String.valueOf(telephonyManager.getNetworkType());
        }
        return String.valueOf(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    /**
     * Returns null when there is no ConnectivityManager or no active network.
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    private static WifiInfo getWifiInfo() {
        // Returns null without ACCESS_WIFI_STATE, so callers such as getMacAddress must allow for
        // a null WifiInfo.
        if (ActivityCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) GlobalConfig.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns the type name of the active network.
     *
     * @return the type name, "" if there is no active network,
     * or null without the ACCESS_NETWORK_STATE permission.
     */
    public static String getNetworkType() {
        if (ActivityCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "";
        }
        return networkInfo.getTypeName();
    }


    /**
     * Returns whether the network is connected.
     *
     * @return `true`: yes<br>`false`: no
     */
    public static boolean isNetworkConnected() {
        // Returns false without ACCESS_NETWORK_STATE, without a ConnectivityManager, or without an
        // active network. Otherwise it returns the active network's isAvailable flag.
        if (ActivityCompat.checkSelfPermission(GlobalConfig.getApplication(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isAvailable();
    }

    /**
     * Tests an ID by trying to resolve it as a color. Any exception, such as a missing resource,
     * is logged and gives false.
     */
    public static boolean isColorRes(Context context, int resId) {
        try {
            ContextCompat.getColor(context, resId);
            return true;
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
        return false;
    }

    /**
     * 无障碍高对比度
     *
     * @return
     */
    public static boolean isHighTextContrastEnabled() {
        boolean isHighTextContrastEnabled = false;
        try {
            AccessibilityManager mAccessibilityManager = (AccessibilityManager) GlobalConfig.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (mAccessibilityManager == null) {
                return false;
            }

            // The method is looked up by name through reflection. Any failure to find or call it,
            // or a non-Boolean result, leaves the answer false.
            Method method = mAccessibilityManager.getClass().getMethod("isHighTextContrastEnabled");
            Object result = method.invoke(mAccessibilityManager);
            if (!(result instanceof Boolean)) {
                return false;
            }
            isHighTextContrastEnabled = (boolean) result;
        } catch (Exception e) {

        }
        return isHighTextContrastEnabled;
    }

    /**
     * @return android 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得设备硬件型号
     *
     * @return
     */
    public static String getSystemModel() {
        return Build.MODEL;

    }

    /**
     * @return 系统品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Builds a repeatable identifier from build properties. The key is a fixed prefix followed by
     * the last digit of the length of each of eight Build fields; for example, a BOARD of 12
     * characters adds "2". The key's hashCode fills the high 64 bits of the UUID and
     * Build.SERIAL's hashCode fills the low 64 bits, both sign-extended from int. The same build
     * values therefore always give the same UUID. Any exception returns "".
     */
    private static String getDeviceUUID() {
        try {
            // one digit per build field, appended to the prefix
            String deviceIDKey = "171120" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            UUID deviceUuid = new UUID(deviceIDKey.hashCode(), ((long) Build.SERIAL.hashCode()));
            return deviceUuid.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }

    private static boolean checkStatePermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 获取电量监控
     *
     * @return
     */
    public static int getBatteryLevel(Context context) {
        // From API 21 (Lollipop) the percentage comes straight from BatteryManager. Before that it
        // is computed from the sticky ACTION_BATTERY_CHANGED broadcast with integer division:
        // level 45 and scale 50 give 45 * 100 / 50 = 90.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
            // 获取电池状态信息的粘性广播
            Intent intent = contextWrapper.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // level 当前的电量，整型
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // scale 获得最大电量，整型
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // 获取当前剩余电量的百分比
            int percentage = level * 100 / scale;   //返回值
            return percentage;
        }
    }

    /**
     * 监测信号
     *
     * @param context
     */
    public static void getSignalStrength(final Context context, final SignalCallback signalCallback) {
        // Registers for signal-strength updates and unregisters after the first update. Only on
        // API 23 (M) and above is the level (getLevel) passed to signalCallback. On older versions
        // the values are only logged and the callback is never called.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 开始监听
        telephonyManager.listen(new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.d("onSignalStrengthsChanged: " + signalStrength.getLevel());
                    if (signalCallback != null) {
                        signalCallback.onSignalStrengths(signalStrength.getLevel());
                    }
                    // 取消监听
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                } else {
                    // 取消监听
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

                    String signal = signalStrength.toString();

                    String[] parts = signal.split(" ");
                    int asu;
                    if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                        //LTE
                        asu = Integer.parseInt(parts[9]);
                        LogUtils.d("onSignalStrengthsChanged: " + asu);
                    } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA ||
                            telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ) {
                        String operatorName = "中国联通";
                        if (operatorName == "中国移动") {
                            LogUtils.d("onSignalStrengthsChanged: 0");
                        } else if (operatorName == "中国联通") {
                            asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 ? signalStrength.getCdmaDbm() : 0;
                            LogUtils.d("onSignalStrengthsChanged: " + asu);
                        } else if (operatorName == "中国电信") {
                            asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 ? signalStrength.getEvdoDbm() : 0;
                            LogUtils.d("onSignalStrengthsChanged: " + asu);
                        }
                    } else {
                        asu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 ? signalStrength.getGsmSignalStrength() : 0;
                        // Converts a GSM ASU reading to dBm with dBm = 2 * ASU - 113. For example,
                        // ASU 20 gives -73 dBm.
                        int asuToSignal = asu * 2 - 113;
                        LogUtils.d("onSignalStrengthsChanged: " + asuToSignal);
                    }
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static int getWifiStrengthLevel(Context context){
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int level = 0;
        // A null BSSID means the device is not associated with an access point, so the level stays
        // 0. Otherwise the RSSI is mapped into one of 5 buckets, from 0 to 4.
        if (wifiInfo.getBSSID() != null){
            int rssi = wifiInfo.getRssi();
            level = WifiManager.calculateSignalLevel(rssi, 5); //wifi信号格数等级0、1、2、3、4
            LogUtils.d(rssi+"|"+level);//信号格数
        }
        return level;
    }

    public interface SignalCallback {
        /**
         * Receives the SignalStrength.getLevel value, and only on API 23 and above.
         */
        public void onSignalStrengths(int level);
    }

    public interface DeviceIdListener {
        /**
         * Receives the identifier from getDeviceId(Context) after READ_PHONE_STATE is granted.
         */
        public void onSuccess(String deviceId);

        /**
         * Called when READ_PHONE_STATE is denied, whether or not never ask again was chosen.
         */
        public void onFails();
    }

}
