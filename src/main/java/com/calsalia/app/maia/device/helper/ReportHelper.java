package com.calsalia.app.maia.device.helper;

import android.content.Context;

import com.calsalia.app.maia.base.util.LogUtils;

/**
 * Reports how a device-id lookup ended: which source, its result code and how long it took.
 */
public class ReportHelper {

    public static void reportDeviceId(Context context, boolean success, String type, int code, String msg, long startTime) {
        LogUtils.i("deviceId|" + (success ? "success" : "fail") + "|type=" + type + "|code=" + code + "|" + msg
                + "|" + (System.currentTimeMillis() - startTime) + "ms");
    }
}
