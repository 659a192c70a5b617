/*
 * Opens a private SharedPreferences file for each report cache on first use. The file name joins
 * the constructor's name, the word "prefs" and the subclass's cache type with hyphens, and
 * subclasses do all reads and writes through getPrefs.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.config.GlobalConfig;

public abstract class BaseReportCache {
    public final static Gson GSON = new Gson();
    private final static String PREFS_PREPARE = "prefs";
    private final static String PREFS_SPLIT = "-";

    private String mPrefsName;
    private SharedPreferences mPrefs;

    public BaseReportCache(String prefsName) {
        mPrefsName = prefsName;
    }

    protected SharedPreferences getPrefs(){
        // For the name "report" and cache type 1 the file is "report-prefs-1", so each cache type
        // keeps separate storage.
        if (mPrefs == null) {
            mPrefs = GlobalConfig.getApplication()
                    .getSharedPreferences(mPrefsName + PREFS_SPLIT + PREFS_PREPARE + PREFS_SPLIT + getCacheType()
                            , Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public abstract int getCacheType();

}
