/*
 * Reads facts about the running app from its Context and PackageManager: manifest meta-data,
 * package name, version code, label and icon. Each PackageManager lookup catches its failure, logs
 * it through LogUtils and returns a fallback instead of throwing (null, 0 or an empty string), so
 * callers must check for those values.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppUtils {

    /**
     * The manifest meta-data value under key (String, Integer, Boolean... as the manifest gives it),
     * or null when it is absent.
     */
    public static Object readMetaData(Context ctx, String key) {
        try {
            // Without GET_META_DATA the metaData bundle is left null and every key would read as
            // absent.
            ApplicationInfo applicationInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key)) {
                return applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static int getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // 0 stands for an unknown version when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // String.valueOf turns the CharSequence label into a String.
            return String.valueOf(pm.getApplicationLabel(ctx.getApplicationInfo()));
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    public static Drawable getAppIcon(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            return pm.getApplicationIcon(ctx.getApplicationInfo());
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            // Flags 0 asks for no extra sections. Only NameNotFoundException is caught, so other
            // exceptions reach getVersionCode's caller.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
