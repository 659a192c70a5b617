/*
 * Keeps pending report items in a private SharedPreferences file, one JSON string per entry, keyed
 * by the item's event time in milliseconds. Saving fills in a missing event time first; reading
 * parses every string entry and sorts the result newest first; deleting reads the list, drops
 * items with a matching event time, clears the file and writes the rest back. Items with equal
 * event times share one key, so the later write replaces the earlier one. The global config must
 * already hold an application context when the preferences are first used.
 */
package com.calsalia.app.maia.sharp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheItemModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SharpCache {

    private static final String PREFS_PATH = "sharp-prefs";

    /**
     * The nested holder is initialized only when PREFERENCES is first read, and the JVM runs that
     * initialization once, so the preferences object is created lazily without explicit locking.
     */
    private static class SharedPreferencesHolder {
        private static final SharedPreferences PREFERENCES = SharpGlobalConfig.getApplicationContext()
                .getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        return SharedPreferencesHolder.PREFERENCES;
    }


    public static void clearAllPreSummitData() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 标记需要上传的数据
     */
    public static void savePreSummitData(SharpCacheItemModel model) {
        if (model == null) {
            return;
        }
        // A zero or negative time is replaced with the current time on the caller's own model, so
        // the key is never zero or negative and the item sorts as newest.
        if (model.getEventTime() <= 0) {
            model.setEventTime(System.currentTimeMillis());
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(String.valueOf(model.getEventTime()), NBSGsonInstrumentation.toJson(new Gson(), model));
        editor.apply();
    }

    /**
     * 标记需要上传的数据
     */
    public static void savePreSummitData(List<SharpCacheItemModel> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        long currentMills = System.currentTimeMillis();
        SharedPreferences.Editor editor = getPrefs().edit();
        for (int i = 0; i < list.size(); i++) {
            SharpCacheItemModel model = list.get(i);
            if (model != null) {
                if (model.getEventTime() <= 0) {
                    // Adding the index keeps generated keys distinct within one batch: with a
                    // clock of 1000, unset items at positions 0 and 2 get 1000 and 1002.
                    model.setEventTime(currentMills + i);
                }
                editor.putString(String.valueOf(model.getEventTime()), NBSGsonInstrumentation.toJson(new Gson(), model));
            }
        }
        editor.apply();
    }

    /**
     * 标记上传成功,删除上传成功的数据
     */
    public static void deletePreSummitData(List<SharpCacheItemModel> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        List<SharpCacheItemModel> currentList = getPreSummitDataList();
        if (currentList == null || currentList.size() <= 0) {
            return;
        }
        List<SharpCacheItemModel> removeList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SharpCacheItemModel uploadModel = list.get(i);
            if (uploadModel == null) {
                continue;
            }
            for (int j = 0; j < currentList.size(); j++) {
                SharpCacheItemModel model = currentList.get(j);
                // Matching is by event time alone; the other fields of the uploaded model are not
                // compared.
                if (model == null || model.getEventTime() != uploadModel.getEventTime()) {
                    continue;
                }
                removeList.add(model);
            }
        }
        // removeList holds the very instances taken from currentList, so removal works even when
        // the model has only identity equality.
        currentList.removeAll(removeList);
        // Clearing before rewriting also drops entries that were not strings or failed to parse,
        // since only the parsed survivors are written back.
        clearAllPreSummitData();

        SharedPreferences.Editor editor = getPrefs().edit();
        for (int i = 0; i < currentList.size(); i++) {
            SharpCacheItemModel model = currentList.get(i);
            if (model == null) {
                continue;
            }
            editor.putString(String.valueOf(model.getEventTime()), NBSGsonInstrumentation.toJson(new Gson(), model));
        }
        editor.apply();
    }

    /**
     * 获取上传失败的数据
     */
    public static List<SharpCacheItemModel> getPreSummitDataList() {
        SharedPreferences prefs = getPrefs();
        Map<String, ?> all = prefs.getAll();
        if (all == null || all.isEmpty()) {
            return new ArrayList<>();
        }
        List<SharpCacheItemModel> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            SharpCacheItemModel model = null;
            // A parse failure is swallowed and the entry skipped, but it stays in the file until
            // the next clear.
            try {
                model = (SharpCacheItemModel) NBSGsonInstrumentation.fromJson(new Gson(), (String) value, SharpCacheItemModel.class);
            } catch (Exception e) {
            }
            if (model == null) {
                continue;
            }
            list.add(model);
        }
        // newest first
        Collections.sort(list, new Comparator<SharpCacheItemModel>() {
            @Override
            public int compare(SharpCacheItemModel o1, SharpCacheItemModel o2) {
                // Compares instead of subtracting, so large times cannot overflow; times 5 and 9
                // order as 9, then 5.
                long time1 = o1.getEventTime();
                long time2 = o2.getEventTime();
                if (time2 > time1) {
                    return 1;
                } else if (time2 < time1) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }
}
