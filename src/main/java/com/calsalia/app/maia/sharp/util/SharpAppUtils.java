package com.calsalia.app.maia.sharp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.calsalia.app.maia.base.util.AppUtils;

import java.util.List;

/**
 * Process and manifest helpers of the sharp module.
 */
public final class SharpAppUtils {
    private SharpAppUtils() {
    }

    /**
     * True when this process is the app's main one (its name is the package name). A process the
     * system does not list counts as the main one.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /**
     * The application meta-data value under key, or null.
     */
    public static Object readMetaData(Context context, String key) {
        return AppUtils.readMetaData(context, key);
    }
}
