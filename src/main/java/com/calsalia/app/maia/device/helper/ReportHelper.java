package com.calsalia.app.maia.device.helper;

import android.content.Context;

import com.calsalia.app.maia.base.util.LogUtils;

/**
 * Reports how a device id was obtained: the source type, the result code and message and the time it took.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void reportDeviceId(Context context, boolean success, String type, int code, String msg, long startTime) {
        LogUtils.d("deviceId|" + (success ? "success" : "fail") + "|type:" + type + "|code:" + code
                + "|msg:" + msg + "|cost:" + (System.currentTimeMillis() - startTime) + "ms");
    }
}
