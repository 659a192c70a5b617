/*
 * Stores the offline package's HTML version per app key in two private SharedPreferences files,
 * one for the current version and a separate temporary one. Each file is opened lazily from the
 * application context on first use. Keys are html_version_ followed by the absolute hash code of
 * the app key, so a null key throws from hashCode. Writes use apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.calsalia.app.maia.webkit.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * Bridge离线
 */
public class BridgeOffLineCache {
    private static final String PREFS_PATH = "bridge—offline-prefs";
    private static final String PREFS_TEMP_PATH = "bridge—offline-temp-prefs";
    private static final String KEY_HTML_VERSION = "html_version";
    private static final String KEY_SPLIT = "_";
    private static SharedPreferences sPrefs;
    private static SharedPreferences sTempPrefs;

    private static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    private static SharedPreferences getTempPrefs() {
        if (sTempPrefs == null) {
            sTempPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_TEMP_PATH, Context.MODE_PRIVATE);
        }
        return sTempPrefs;
    }


    private static void submit(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void saveHtmlVersion(String appKey, String htmlVersion) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Example: an app key whose hashCode is -42 is stored under html_version_42, and any key
        // whose hash code is 42 shares that same entry.
        String key = KEY_HTML_VERSION + KEY_SPLIT + Math.abs(appKey.hashCode());
        edit.putString(key, htmlVersion);
        submit(edit);
    }

    /**
     * Returns defaultValue when nothing was saved for the key; BridgeLocalOfflineModel passes "0".
     */
    public static String getHtmlVersion(String appKey, String defaultValue) {
        String key = KEY_HTML_VERSION + KEY_SPLIT + Math.abs(appKey.hashCode());
        return getPrefs().getString(key, defaultValue);
    }

    public static void saveTempHtmlVersion(String appKey, String htmlVersion) {
        SharedPreferences.Editor edit = getTempPrefs().edit();
        String key = KEY_HTML_VERSION + KEY_SPLIT + Math.abs(appKey.hashCode());
        edit.putString(key, htmlVersion);
        submit(edit);
    }

    public static String getTempHtmlVersion(String appKey, String defaultValue) {
        String key = KEY_HTML_VERSION + KEY_SPLIT + Math.abs(appKey.hashCode());
        return getTempPrefs().getString(key, defaultValue);
    }

    /**
     * Empties both files, forgetting the current and temporary versions of every app.
     */
    public static void clearAll() {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.clear();
        submit(edit);

        edit = getTempPrefs().edit();
        edit.clear();
        submit(edit);
    }
}
