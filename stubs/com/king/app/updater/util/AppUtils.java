/*
 * Stand-in for com.king.app.updater.util.AppUtils of the AppUpdater library (not served from Maven
 * Central): only getAppIcon, the app's icon resource id from its ApplicationInfo.
 */
package com.king.app.updater.util;

import android.content.Context;

public final class AppUtils {

    public static final AppUtils INSTANCE = new AppUtils();

    private AppUtils() {
    }

    public int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
