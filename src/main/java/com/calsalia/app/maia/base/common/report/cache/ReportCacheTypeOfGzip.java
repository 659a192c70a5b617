/*
 * Keeps compressed report strings in a preferences file, keyed by event time in milliseconds, and
 * stores the string itself rather than JSON. Listing rebuilds a model from each key and value and
 * sorts newest first. The length method sums the stored bytes across all string entries.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.report.model.ReportGzipModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ReportCacheTypeOfGzip extends BaseReportCache{

    public ReportCacheTypeOfGzip(String prefsName) {
        super(prefsName);
    }

    /**
     * 缓存一个数据
     * @param data
     */
    public void savePreSummitData(ReportGzipModel data){
        if (data==null) {
            return;
        }

        // An unset time is stamped with the current time so the entry has a key; entries with
        // equal times overwrite each other.
        if (data.getEventTime()<=0) {
            data.setEventTime(System.currentTimeMillis());
        }

        SharedPreferences.Editor editor = getPrefs().edit();

        String key = String.valueOf(data.getEventTime());
        String value = data.getGzipString();

        editor.putString(key, value);

        editor.apply();
    }

    public void deletePreSummitData(ReportGzipModel data){
        SharedPreferences.Editor editor = getPrefs().edit();
        // The key is the event time, so the model must hold the time it was saved with.
        editor.remove(String.valueOf(data.getEventTime()));
        editor.apply();
    }

    public long getPreSummitDataContentLength(){
        long len = 0;
        Map<String, ?> map = getPrefs().getAll();
        if (map==null || map.isEmpty()) {
            return len;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            // Counts encoded bytes, not characters: under Android's default UTF-8, "é" has length
            // 1 but adds 2 here.
            len += ((String) value).getBytes().length;//不使用 value.length()
        }

        return len;
    }

    /**
     * @return 返回数据按时间降序排列
     */
    public List<ReportGzipModel> getPreSummitDataList(){
        Map<String, ?> map = getPrefs().getAll();
        // Returns an empty list, never null, when the file is empty.
        if (map==null || map.isEmpty()) {
            return new ArrayList();
        }
        List<ReportGzipModel> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            try {
                ReportGzipModel gzip = new ReportGzipModel();
                // A key that is not a number throws here; the catch prints the stack trace and
                // skips that entry.
                gzip.setEventTime(Long.parseLong(key));
                gzip.setGzipString((String) value);
                list.add(gzip);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 降序排列
         */
        class ReportGzipTimeComparator implements Comparator<ReportGzipModel> {
            @Override
            public int compare(ReportGzipModel o1, ReportGzipModel o2) {
                long eventTime1 = o1.getEventTime();
                long eventTime2 = o2.getEventTime();
                if (eventTime2>eventTime1) {
                    return 1;
                }
                if (eventTime2<eventTime1) {
                    return -1;
                }
                return 0;
            }
        }
        // Larger times come first, so keys "5" and "9" list as 9, then 5.
        Collections.sort(list, new ReportGzipTimeComparator());

        return list;
    }

    @Override
    public int getCacheType() {
        // Type 2 gives this cache a file separate from the event and request caches built with the
        // same name.
        return 2;
    }

}
