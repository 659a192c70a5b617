/*
 * Keeps pending event models in a private SharedPreferences file, one Gson JSON string per event
 * keyed by the decimal text of its event time. The save methods give an event the current time
 * when it has none, and that time becomes the key. getPreSummitDataList reads every entry back,
 * skips unparsable ones and sorts the newest first; the other reads and the list delete all go
 * through it. Because the key is only the time, two events with the same time overwrite each other
 * in the store.
 */
package com.calsalia.app.maia.sharp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.calsalia.app.maia.sharp.util.SharpNetRequestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharpCacheTypeOfEvent {
    private static final String PREFS_PREPARE_EVENT = "sharp-prefs-event";

    /**
     * Holder idiom: the preferences file is opened on the first getPrefs call, not when this class
     * loads, so the application context from SharpGlobalConfig only has to be ready by that first
     * call.
     */
    private static class SharedPreferencesHolder {
        private static final SharedPreferences PREFERENCES = SharpGlobalConfig.getApplicationContext().getSharedPreferences(PREFS_PREPARE_EVENT, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        return SharedPreferencesHolder.PREFERENCES;
    }

    /***
     * 清理全部
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    /***
     * 预提交事件
     */
    public static void savePreSummitData(SharpCacheEventModel preparedEventModel) {
        if (preparedEventModel == null) return;
        // A time of zero or less counts as unset. The model itself is changed, so the caller's
        // object keeps the same time that becomes its key, which deletePreSummitData later needs.
        if (preparedEventModel.getEventTime() <= 0) {
            preparedEventModel.setEventTime(System.currentTimeMillis());
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(String.valueOf(preparedEventModel.getEventTime()), SharpGlobalConfig.GSON.toJson(preparedEventModel));
        editor.apply();
    }

    /***
     * 预提交事件
     */
    public static void savePreSummitData(List<SharpCacheEventModel> preparedEventModels) {
        if (preparedEventModels == null || preparedEventModels.isEmpty()) return;
        SharedPreferences.Editor editor = getPrefs().edit();
        for (int i = 0; i < preparedEventModels.size(); i++) {
            SharpCacheEventModel preparedEventModel = preparedEventModels.get(i);
            if (preparedEventModel == null) continue;
            // Adding the index keeps untimed events in one batch on separate keys: three saved at
            // millis 1000 get keys 1000, 1001 and 1002 rather than all overwriting key 1000.
            if (preparedEventModel.getEventTime() <= 0) {
                preparedEventModel.setEventTime(System.currentTimeMillis() + i);
            }
            editor.putString(String.valueOf(preparedEventModel.getEventTime()), SharpGlobalConfig.GSON.toJson(preparedEventModel));
        }
        // A single apply commits the whole batch as one edit.
        editor.apply();
    }

    /***
     * 删除事件
     */
    public static void deletePreSummitData(SharpCacheEventModel eventModel) {
        // Removal is by key only, so the model must carry the same event time it was saved with.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(String.valueOf(eventModel.getEventTime()));
        editor.apply();
    }

    public static void deletePreSummitData(List<SharpCacheEventModel> eventModels) {
        if (eventModels == null || eventModels.size() <= 0) return;
        // The stored events are read fresh and parsed, so the match below works on current
        // contents.
        List<SharpCacheEventModel> preparedReportBeans = getPreSummitDataList();
        if (preparedReportBeans.size() <= 0) return;
        List<SharpCacheEventModel> tempList = new ArrayList<>();
        for (int i = 0; i < eventModels.size(); i++) {
            SharpCacheEventModel preparedReportBean = eventModels.get(i);
            if (preparedReportBean == null) continue;
            for (int j = 0; j < preparedReportBeans.size(); j++) {
                SharpCacheEventModel evModel = preparedReportBeans.get(j);
                if (evModel == null) continue;
                // Events are matched by time alone. tempList holds the very instances from
                // preparedReportBeans, so removeAll finds them there.
                if (evModel.getEventTime() == preparedReportBean.getEventTime()) {
                    tempList.add(evModel);
                }
            }
        }
        preparedReportBeans.removeAll(tempList);
        // The whole file is wiped and the survivors are written back under their times. Stored
        // entries that failed to parse were never in the list, so they are dropped here as well.
        clearAll();
        SharedPreferences.Editor editor = getPrefs().edit();
        for (int i = 0; i < preparedReportBeans.size(); i++) {
            SharpCacheEventModel preparedEventModel = preparedReportBeans.get(i);
            if (preparedEventModel == null) continue;
            editor.putString(String.valueOf(preparedEventModel.getEventTime()), SharpGlobalConfig.GSON.toJson(preparedEventModel));
        }
        editor.apply();
    }

    /**
     * The size is the byte length of the compressed request body built from all stored events. It
     * is 0 when the store is empty or the builder returns null.
     */
    public static long getPreSummitDataContentLength() {
        List<SharpCacheEventModel> preparedReportBeans = getPreSummitDataList();
        if (preparedReportBeans.isEmpty()) return 0;
        byte[] bytes = SharpNetRequestUtils.buildCompressedRequestBody(preparedReportBeans);
        if (bytes == null) return 0;
        return bytes.length;
    }

    /***
     * 获取list
     */
    public static List<SharpCacheEventModel> getPreSummitDataList() {
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) return new ArrayList<>();
        List<SharpCacheEventModel> preparedEventModels = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entryItem : entries) {
            String key = entryItem.getKey();
            if (TextUtils.isEmpty(key)) continue;
            Object value = entryItem.getValue();
            // Only string values can be event JSON; a non-string value under any key is ignored.
            if (!(value instanceof String)) continue;
            SharpCacheEventModel preparedEventModel = null;
            try {
                preparedEventModel = SharpGlobalConfig.GSON.fromJson((String) value, SharpCacheEventModel.class);
            } catch (Exception e) {
                // entries that cannot be parsed are skipped
            }
            if (preparedEventModel == null) continue;
            preparedEventModels.add(preparedEventModel);
        }
        // The comparator puts later times first, so times 5, 9, 7 come out as 9, 7, 5.
        Collections.sort(preparedEventModels, new EventTimeComparator());
        return preparedEventModels;
    }

    /**
     * Orders events by descending time. Equal times return 0, and because Collections.sort is
     * stable, such events keep their read order.
     */
    static class EventTimeComparator implements Comparator<SharpCacheEventModel> {

        @Override
        public int compare(SharpCacheEventModel o1, SharpCacheEventModel o2) {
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
}
