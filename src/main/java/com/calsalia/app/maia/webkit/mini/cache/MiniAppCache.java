/*
 * Persists per-mini-app metadata in two SharedPreferences files. The main file holds the URL, test
 * and released version codes, version type, name and icon, while the temp file holds matching
 * version, type, name and icon entries plus a JSON list of JS SDK versions. Keys are a prefix, an
 * underscore and the app id, so each app has its own entries. Both files are opened lazily from
 * the application in GlobalConfig, and every write goes through submit.
 */
package com.calsalia.app.maia.webkit.mini.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MiniAppCache {

    /**
     * Joins the key prefix and app id, e.g. KEY_NAME with id "abc" gives "mini_name_abc".
     */
    private static final String KEY_SPLIT = "_";

    private static final String PREFS_PATH = "miniapp-prefs";
    private static final String KEY_URL = "mini_url";

    private static final String KEY_TEST_VERSION_CODE = "mini_test_version_code";

    private static final String KEY_VERSION_CODE = "mini_version_code";
    private static final String KEY_VERSION_TYPE = "mini_version_type";
    private static final String KEY_NAME = "mini_name";
    private static final String KEY_ICON = "mini_icon";

    /**
     * The temp file reuses the main file's key strings; entries stay apart only because they live
     * in different files.
     */
    private static final String PREFS_TEMP_PATH = "miniapp-temp-prefs";
    /**
     * Stored without an app id, so one JS SDK version list is shared by all mini apps.
     */
    private static final String KEY_JS_SDK_VERSION_CODE = "mini_js_sdk_version_code";

    /**
     * Opened on first access and reused afterwards, so GlobalConfig's application must exist
     * before the first read or write.
     */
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

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after a save sees the new value but disk errors are not reported.
     */
    private static void submit(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void saveMiniUrl(String mAppId, String miniUrl) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_URL + KEY_SPLIT + mAppId, miniUrl);
        submit(editor);
    }

    public static String getMiniUrl(String mAppId, String defValue) {
        return getPrefs().getString(KEY_URL + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveTestVersionCode(String mAppId, String miniVersionCode) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_TEST_VERSION_CODE + KEY_SPLIT + mAppId, miniVersionCode);
        submit(editor);
    }

    public static String getTestVersionCode(String mAppId, String defValue) {
        return getPrefs().getString(KEY_TEST_VERSION_CODE + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveVersionCode(String mAppId, String miniVersionCode) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_VERSION_CODE + KEY_SPLIT + mAppId, miniVersionCode);
        submit(editor);
    }

    public static String getVersionCode(String mAppId, String defValue) {
        return getPrefs().getString(KEY_VERSION_CODE + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveVersionType(String mAppId, int miniVersionType) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(KEY_VERSION_TYPE + KEY_SPLIT + mAppId, miniVersionType);
        submit(editor);
    }

    /**
     * Returns the caller's default when nothing is stored; MiniAppManager treats type 0 as a
     * usable cached copy.
     */
    public static int getVersionType(String mAppId, int defValue) {
        return getPrefs().getInt(KEY_VERSION_TYPE + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveName(String mAppId, String miniName) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_NAME + KEY_SPLIT + mAppId, miniName);
        submit(editor);
    }

    public static String getName(String mAppId, String defValue) {
        return getPrefs().getString(KEY_NAME + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveIcon(String mAppId, String miniIcon) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_ICON + KEY_SPLIT + mAppId, miniIcon);
        submit(editor);
    }

    public static String getIcon(String mAppId, String defValue) {
        return getPrefs().getString(KEY_ICON + KEY_SPLIT + mAppId, defValue);
    }



    /**
     * The temp methods mirror the main ones key for key but write the temp file, so
     * saveTempVersionCode never changes what getVersionCode returns.
     */
    public static void saveTempVersionCode(String mAppId, String miniVersionCode) {
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putString(KEY_VERSION_CODE + KEY_SPLIT + mAppId, miniVersionCode);
        submit(editor);
    }

    public static String getTempVersionCode(String mAppId, String defValue) {
        return getTempPrefs().getString(KEY_VERSION_CODE + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveTempVersionType(String mAppId, int miniVersionType) {
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putInt(KEY_VERSION_TYPE + KEY_SPLIT + mAppId, miniVersionType);
        submit(editor);
    }

    public static int getTempVersionType(String mAppId, int defValue) {
        return getTempPrefs().getInt(KEY_VERSION_TYPE + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveTempName(String mAppId, String miniName) {
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putString(KEY_NAME + KEY_SPLIT + mAppId, miniName);
        submit(editor);
    }

    public static String getTempName(String mAppId, String defValue) {
        return getTempPrefs().getString(KEY_NAME + KEY_SPLIT + mAppId, defValue);
    }

    public static void saveTempIcon(String mAppId, String miniIcon) {
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putString(KEY_ICON + KEY_SPLIT + mAppId, miniIcon);
        submit(editor);
    }

    public static String getTempIcon(String mAppId, String defValue) {
        return getTempPrefs().getString(KEY_ICON + KEY_SPLIT + mAppId, defValue);
    }

    /**
     * Appends to the stored list by reading it, adding one entry and writing the whole list back
     * as JSON. Duplicates are kept, e.g. saving "2.0" twice stores ["2.0","2.0"].
     */
    public static void saveJsSdkVersionCode(String jsSdkVersionCode) {
        List<String> jsSdks = getJsSdkVersionCode(String.valueOf(0));
        if (jsSdks == null) {
            jsSdks = new ArrayList<>();
        }
        jsSdks.add(jsSdkVersionCode);
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putString(KEY_JS_SDK_VERSION_CODE, JsonUtils.toJson(jsSdks));
        submit(editor);
    }

    /**
     * A value JsonUtils cannot parse, or a null result, becomes an empty list, so callers never
     * receive null.
     */
    public static List<String> getJsSdkVersionCode(String defValue) {
        String value = getTempPrefs().getString(KEY_JS_SDK_VERSION_CODE, defValue);
        List<String> result = null;
        try {
            result = JsonUtils.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
            if (result == null) {
                result = new ArrayList<>();
            }
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Wipes both files, including every app's entries and the shared JS SDK list, applying each
     * clear separately.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        submit(editor);
        editor = getTempPrefs().edit();
        editor.clear();
        submit(editor);
    }

}
