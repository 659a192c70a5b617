/*
 * Persists one timestamp, the time of the last report, in its own SharedPreferences file.
 * updateRequestTime writes it and getLastRequestTime reads it back, returning 0 when no time has
 * ever been stored.
 */
package com.calsalia.app.maia.sharp.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

public class SharpCacheTypeOfRequest {
    private static final String PREFS_PREPARE_REQUEST = "sharp-prefs-request";
    private static final String KEY_LAST_REPORT_TIME = "last_report_time";

    private static class SharedPreferencesHolder {
        private static final SharedPreferences PREFERENCES = SharpGlobalConfig.getApplicationContext().getSharedPreferences(PREFS_PREPARE_REQUEST, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        return SharedPreferencesHolder.PREFERENCES;
    }

    /***
     * 保存时间
     */
    public static void updateRequestTime(long reportTime) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(KEY_LAST_REPORT_TIME, reportTime);
        // commit writes synchronously and blocks the caller, unlike the apply used by the other
        // caches, so the time is on disk before the method returns.
        editor.commit();
    }

    /***
     * 获取上次请求时间
     */
    public static long getLastRequestTime() {
        return getPrefs().getLong(KEY_LAST_REPORT_TIME, 0);
    }
}
