/*
 * Stores one value, the last report request time, in its own preferences file with cache type 3;
 * the getter returns 0 until a time has been saved.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;

public class ReportCacheTypeOfRequest extends BaseReportCache{
    private final static String KEY_LAST_REPORT_TIME = "last_report_time";

    public ReportCacheTypeOfRequest(String prefsName) {
        super(prefsName);
    }

    public void updateRequestTime(long updateTime){
        SharedPreferences.Editor editor = getPrefs().edit();
        // Each call overwrites the previous time.
        editor.putLong(KEY_LAST_REPORT_TIME, updateTime);
        editor.apply();
    }

    public long getLastRequestTime(){
        return getPrefs().getLong(KEY_LAST_REPORT_TIME, 0);
    }

    @Override
    public int getCacheType() {
        return 3;
    }
}
