/*
 * Holds the bundled mini-app framework version and decides compatibility by comparing only the
 * first dot-separated number. A mini app is supported when its major number equals that of
 * MINI_APP_VERSION, whatever the later parts are.
 */
package com.calsalia.app.maia.webkit.mini;

import android.text.TextUtils;

public class MiniAppBaseConfig {

    private static final String MINI_APP_VERSION = "1.1.6.0";

    public static String getMiniAppVersion() {
        return MINI_APP_VERSION;
    }

    /**
     * Empty or null input is never supported.
     */
    public static boolean checkVersionSupport(String appVersion) {
        if (TextUtils.isEmpty(appVersion)) {
            return false;
        }
        return getVersionFirstCode(MINI_APP_VERSION) == getVersionFirstCode(appVersion);
    }

    public static int getVersionFirstCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        String[] versionCodeArray = version.split("\\.");
        int versionCode = 0;
        try {
            versionCode = Integer.valueOf(versionCodeArray[0]);
        } catch (Exception e) {
        }
        return versionCode;
    }
}
