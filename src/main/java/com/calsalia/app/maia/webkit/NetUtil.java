/*
 * Small static helpers that read network state through the application held by GlobalConfig, plus
 * a check that treats empty loaded content as a failed page load.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 网络相关工具
 */

public class NetUtil {

    /**
     * 判断加载 html 是否为空，即加载是否失败
     */
    public static boolean isLoadErrorPage(Context context, String msg) {
        // Only the string is checked: null or "" counts as a failed load, and any other content
        // counts as success.
        return TextUtils.isEmpty(msg);
    }

    public static boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = getNetworkInfo();
        // With no active network this returns false; otherwise it returns that network's
        // availability flag.
        if (activeNetworkInfo != null) {
            //判断一个网络连接是否可用
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    public static NetworkInfo getNetworkInfo() {
        //ConnectivityManager该类主要功能是监控网络状态和连接状态的变化
        ConnectivityManager connectivity = (ConnectivityManager) GlobalConfig.getApplication(
        ).getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        }
        //该方法主要返回当前处于连接状态的活动网络。
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * 获取移动网络类型
     */
    public static String getTelephonyNetworkType() {
        TelephonyManager teleMgr = (TelephonyManager) GlobalConfig.getApplication(
        ).getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr == null) {
            return null;
        }
        // Returns the TelephonyManager network type constant as decimal text, or null when the
        // telephony service is not available.
        return String.valueOf(teleMgr.getNetworkType());
    }

}
