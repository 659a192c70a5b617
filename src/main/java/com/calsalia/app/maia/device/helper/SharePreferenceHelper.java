package com.calsalia.app.maia.device.helper;

import android.content.Context;

/**
 * The device-id preferences.
 */
public final class SharePreferenceHelper {
    private static final String PREFS_NAME = "maia_device";

    private SharePreferenceHelper() {
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
