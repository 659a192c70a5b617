/*
 * Stores already compressed payload strings in their own SharedPreferences file, with the event
 * time as the key and the raw string as the value. Saving gives an untimed model the current time
 * before writing. getPreSummitDataList rebuilds models by parsing each key back to a long and
 * sorts them newest first. getPreSummitDataContentLength sums the byte sizes of the stored strings
 * without building models. As with events, one time holds one payload, so a second save with the
 * same time replaces the first.
 */
package com.calsalia.app.maia.sharp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheGzipModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharpCacheTypeOfGzip {
    private static final String PREFS_PREPARE_GZIP = "sharp-prefs-gzip";

    /**
     * Holder idiom: the preferences file is opened on first use, which needs the application
     * context from SharpGlobalConfig by then.
     */
    private static class SharedPreferencesHolder {
        private static final SharedPreferences PREFERENCES = SharpGlobalConfig.getApplicationContext().getSharedPreferences(PREFS_PREPARE_GZIP, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        return SharedPreferencesHolder.PREFERENCES;
    }

    public static void savePreSummitData(SharpCacheGzipModel gzipModel) {
        if (gzipModel == null) return;

        // Stamping the model gives the key, and the caller keeps that time for a later
        // deletePreSummitData.
        if (gzipModel.getEventTime() <= 0) {
            gzipModel.setEventTime(System.currentTimeMillis());
        }
        SharedPreferences.Editor editor = getPrefs().edit();

        // Only the string is stored; the time exists solely as the key.
        editor.putString(String.valueOf(gzipModel.getEventTime()), gzipModel.getGzipString());
        editor.apply();
    }

    public static void deletePreSummitData(SharpCacheGzipModel gzipModel) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(String.valueOf(gzipModel.getEventTime()));
        editor.apply();
    }

    /**
     * Counts every non-empty key with a string value, using the platform default charset. This
     * includes entries whose key would fail to parse in getPreSummitDataList.
     */
    public static long getPreSummitDataContentLength() {
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) return 0L;
        long contentLength = 0L;
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entryItem : entries) {
            String key = entryItem.getKey();
            if (TextUtils.isEmpty(key)) continue;
            Object value = entryItem.getValue();
            if (!(value instanceof String)) continue;
            contentLength += ((String) value).getBytes().length;
        }
        return contentLength;
    }

    /***
     * 获取list
     */
    public static List<SharpCacheGzipModel> getPreSummitDataList() {
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) return new ArrayList<>();
        List<SharpCacheGzipModel> list = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entryItem : entries) {
            String key = entryItem.getKey();
            if (TextUtils.isEmpty(key)) continue;
            Object value = entryItem.getValue();
            if (!(value instanceof String)) continue;
            try {
                SharpCacheGzipModel gzipModel = new SharpCacheGzipModel();
                // A key that is not a decimal long throws NumberFormatException. It is caught
                // below, so that entry is left out of the list but stays in the store.
                gzipModel.setEventTime(Long.parseLong(key));
                gzipModel.setGzipString((String) value);
                list.add(gzipModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The newest entries come first, for example times 3, 8, 5 give 8, 5, 3.
        Collections.sort(list, new EventTimeComparator());
        return list;
    }

    /**
     * Orders by descending event time; ties return 0 and keep their read order.
     */
    static class EventTimeComparator implements Comparator<SharpCacheGzipModel> {
        @Override
        public int compare(SharpCacheGzipModel o1, SharpCacheGzipModel o2) {
            long t1 = o1.getEventTime();
            long t2 = o2.getEventTime();
            if (t2 > t1) {
                return 1;
            } else if (t2 < t1) {
                return -1;
            }
            return 0;
        }
    }

    /***
     * 清理全部
     */
    public static void clearAll() {
        // Drops every stored payload in one apply.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }
}
