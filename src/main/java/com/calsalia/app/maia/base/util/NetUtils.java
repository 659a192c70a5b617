/*
 * Answers network questions from system services: whether an active network is available, the
 * telephony network type, and whether the radio reports a 5G connection. getTelephonyNetworkType
 * and adjust5G need READ_PHONE_STATE; without it they return the unknown type or the passed value.
 * adjust5G reads the ServiceState for the default data subscription by reflection when such a
 * subscription exists, otherwise the default state, then inspects its text form.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;

public class NetUtils {

    /**
     * url为空时返回true
     */
    public static boolean isLoadErrorPage(Context context, @NonNull String url) {
        // The context is not used; only an empty or null url counts as an error page.
        return TextUtils.isEmpty(url);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo != null) {
            // A missing connectivity service or no active network both give false.
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 获取NetworkInfo
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager)GlobalConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * 根据读权限的情况返回对应的网络类型
     */
    public static int getTelephonyNetworkType(FragmentActivity mActivity) {
        // The manager comes from the application context, while the permission is checked against
        // the given activity.
        TelephonyManager telephonyManager = (TelephonyManager)GlobalConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        if (telephonyManager != null && permission == PackageManager.PERMISSION_GRANTED) {
            return telephonyManager.getNetworkType();
        } else {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * 有READ_PHONE_STATE权限且SDK版本26以上时，通过ServiceState判断是否为5G，是则返回20，否则返回传入的networkType
     */
    public static int adjust5G(FragmentActivity mActivity, int networkType) {
        int result = networkType;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    ServiceState serviceState = null;
                    // A subscription id of -1, which is always the case before Nougat, skips
                    // reflection and reads the default service state.
                    int subscriptionId = getSubId();
                    if (subscriptionId == -1) {
                        serviceState = tm.getServiceState();
                    } else {
                        Object object = ReflectionUtils.invokeMethod(tm,
                                "android.telephony.TelephonyManager",
                                "getServiceStateForSubscriber",
                                new Class<?>[] { int.class },
                                subscriptionId);
                        // A reflective result that is not a ServiceState, including null, falls
                        // back to the default service state.
                        if (object instanceof ServiceState) {
                            serviceState = (ServiceState)object;
                        }
                        if (serviceState == null) {
                            serviceState = tm.getServiceState();
                        }
                    }
                    // Example: given networkType 13 and a state whose text contains
                    // nrState=CONNECTED, 20 is returned. Any exception is logged and the passed
                    // type is kept.
                    if (serviceState != null && isServiceStateFiveGAvailable(serviceState.toString())) {
                        result = 20;
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return result;
    }

    /**
     * ServiceState的toString中包含nrState=NOT_RESTRICTED或nrState=CONNECTED时视为5G
     */
    private static boolean isServiceStateFiveGAvailable(String serviceState) {
        // A plain substring match on the ServiceState text, so text without either nrState entry
        // gives false.
        return !TextUtils.isEmpty(serviceState)
            && (serviceState.contains("nrState=NOT_RESTRICTED") || serviceState.contains("nrState=CONNECTED"));
    }

    private static int getSubId() {
        int subId = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The platform's default data subscription can itself be -1 when none is set, which
            // sends adjust5G down the non-reflective path.
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return subId;
    }
}
