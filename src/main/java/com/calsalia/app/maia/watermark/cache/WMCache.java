/*
 * Stores pending watermark items as a single comma-joined string under one key of a private
 * preferences file. Each item is written with toString and read back with parseModel, so an item's
 * text must contain no comma and must parse back. Saving appends an item unless identical text is
 * already present, and deleting rebuilds the string from the parsed items that were not uploaded.
 */
package com.calsalia.app.maia.watermark.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.watermark.model.WMCacheItemModel;

import java.util.ArrayList;
import java.util.List;

public class WMCache {

    private static final String PREFS_PATH = "water-mark-prefs";
    private static final String KEY_SPLIT = ",";
    private static final String KEY_SUMMIT = "summit";

    private static SharedPreferences sPrefs = null;


    /**
     * Created on first call, so the global config must already hold the application.
     */
    private static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    /**
     * Replaces the whole stored string held under the one key.
     */
    private static void summit(String content) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_SUMMIT, content);
        editor.apply();
    }

    /**
     * 标记需要上传的数据
     */
    public static void savePreSummitData(WMCacheItemModel model) {
        List<WMCacheItemModel> list = getPreSummitDataList();
        if (list == null || list.size() <= 0) {
            // With nothing parsed, the item is written alone with no leading comma; this also
            // overwrites any stored text that failed to parse.
            summit(model.toString());
            return;
        }
        boolean isContained = false;
        for (WMCacheItemModel itemModel : list) {
            if (TextUtils.equals(model.toString(), itemModel.toString())) {
                isContained = true;
                break;
            }
        }
        if (!isContained) {
            // Appends to the raw stored text rather than the parsed list, so "a" becomes "a,b".
            String currentValue = getPreSummitData();
            summit(currentValue + KEY_SPLIT + model.toString());
        }
    }

    /**
     * 获取上传失败的数据
     */
    public static List<WMCacheItemModel> getPreSummitDataList() {
        String data = getPreSummitData();
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        // Java's split drops trailing empty pieces, and any piece for which parseModel returns
        // null is skipped below.
        String[] list = data.split(KEY_SPLIT);
        if (list.length <= 0) {
            return new ArrayList<>();
        }
        List<WMCacheItemModel> rs = new ArrayList<>();
        for (String s : list) {
            WMCacheItemModel model = WMCacheItemModel.parseModel(s);
            if (model == null) {
                continue;
            }
            rs.add(model);
        }
        return rs;
    }

    /**
     * 获取上传失败的数据
     */
    public static String getPreSummitData() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(KEY_SUMMIT, "");
    }

    /**
     * 标记上传成功,删除上传成功的数据
     */
    public static void deletePreSummitData(List<WMCacheItemModel> list) {
        List<WMCacheItemModel> currentList = getPreSummitDataList();
        if (currentList == null || currentList.size() <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Only parsed items are written back, so unparseable text is dropped here.
        for (WMCacheItemModel model : currentList) {
            if (model == null) {
                continue;
            }
            boolean exit = false;
            for (WMCacheItemModel itemModel : list) {
                if (itemModel == null) {
                    continue;
                }
                // Items match by their text form, not by identity.
                if (TextUtils.equals(itemModel.toString(), model.toString())) {
                    exit = true;
                    break;
                }
            }
            if (exit) {
                continue;
            }
            sb.append(model.toString());
            sb.append(KEY_SPLIT);
        }
        String content = sb.toString();
        // Strips the last separator, so "a,c," becomes "a,c"; if every item was removed, an empty
        // string is stored.
        if (content.endsWith(KEY_SPLIT)) {
            content = content.substring(0, content.length() - 1);
        }
        summit(content);
    }
}
