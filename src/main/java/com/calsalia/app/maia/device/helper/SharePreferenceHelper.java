/*
 * String reads and writes on the private preferences file maia_device, always opened through the
 * application context.
 */
package com.calsalia.app.maia.device.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device module's own preferences file.
 */
public class SharePreferenceHelper {
    private static final String NAME = "maia_device";

    public static String getString(Context context, String key) {
        // null when the key was never written.
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
