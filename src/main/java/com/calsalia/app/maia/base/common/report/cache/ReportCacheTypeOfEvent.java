/*
 * Keeps report models as JSON strings in a preferences file, each under its event time in
 * milliseconds as the key. Saving stamps a missing time first, deleting removes that key, and
 * listing parses every string entry back into the class given to the constructor and sorts the
 * result newest first. The batch delete reads that list, drops entries with matching times, clears
 * the file and writes the rest back.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.report.model.BaseReportModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ReportCacheTypeOfEvent<M extends BaseReportModel> extends BaseReportCache{
    private Class<M> mActualClass;

    public ReportCacheTypeOfEvent(String prefsName, Class<M> actualClass) {
        super(prefsName);
        mActualClass = actualClass;
    }

    public void clearAll(){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 缓存一个数据
     * @param data
     */
    public void savePreSummitData(M data){
        if (data==null) {
            return;
        }

        // A zero or negative time is replaced with the current time so every saved model has a
        // key; the model passed in is changed in place.
        if (data.getEventTime()<=0) {
            data.setEventTime(System.currentTimeMillis());
        }

        SharedPreferences.Editor editor = getPrefs().edit();

        String key = String.valueOf(data.getEventTime());
        String value = GSON.toJson(data);

        // Equal event times share one key, so a later save overwrites the earlier model.
        editor.putString(key, value);

        editor.apply();
    }

    /**
     * 缓存一组数据
     * @param datas
     */
    public void savePreSummitData(List<M> datas){
        if (datas==null || datas.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();

        for (int i=0; i<datas.size(); i++){
            M data = datas.get(i);
            if (data!=null) {
                if (data.getEventTime()<=0) {
                    // Without the offset, items stamped in the same millisecond would get one key
                    // and only the last would survive; item 0 gets now, item 1 gets now+1.
                    data.setEventTime(System.currentTimeMillis() + i);//手动加 i 避免流水号相同
                }

                String key = String.valueOf(data.getEventTime());
                String value = GSON.toJson(data);

                editor.putString(key, value);
            }
        }

        editor.apply();
    }

    public void deletePreSummitData(M data){
        SharedPreferences.Editor editor = getPrefs().edit();
        // Removal is by key only, so the model must carry the same event time it was saved with.
        editor.remove(String.valueOf(data.getEventTime()));
        editor.apply();
    }

    public void deletePreSummitData(List<M> datas){
        if (datas==null || datas.size()<=0) {
            return;
        }
        List<M> sumitList = getPreSummitDataList();
        if (sumitList.size()<=0) {
            return;
        }
        List<BaseReportModel> removeList = new ArrayList<>();
        for (int i=0; i<datas.size(); i++){
            BaseReportModel data = datas.get(i);
            if (data==null) {
                continue;
            }
            for (int j=0; j<sumitList.size(); j++) {
                BaseReportModel sumitData = sumitList.get(j);
                if (sumitData==null) {
                    continue;
                }
                // Matching is by event time alone; the other fields of the models are not
                // compared.
                if (sumitData.getEventTime()==data.getEventTime()) {
                    removeList.add(sumitData);
                }
            }
        }
        sumitList.removeAll(removeList);
        // The file is wiped, and only the models left in the list are written back under their
        // event times with a fresh editor.
        clearAll();
        SharedPreferences.Editor editor = getPrefs().edit();
        for (int i=0; i<sumitList.size(); i++){
            BaseReportModel data = sumitList.get(i);
            if (data!=null) {
                String key = String.valueOf(data.getEventTime());
                String value = GSON.toJson(data);
                editor.putString(key, value);
            }
        }

        editor.apply();
    }

    /**
     * @return 返回数据按时间降序排列
     */
    public List<M> getPreSummitDataList(){
        Map<String, ?> map = getPrefs().getAll();
        if (map==null || map.isEmpty()) {
            // Returns an empty mutable list, never null, when nothing is stored.
            return new ArrayList();
        }
        List<M> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {//上报策略 key只可用作时间存储
                continue;
            }
            Object value = entry.getValue();
            // Values stored with other types, such as a long, are skipped.
            if (!(value instanceof String)) {//目前只存string
                continue;
            }
            M report;
            try {
                // A string that fails to parse, or parses to null, is dropped instead of stopping
                // the listing.
                report = GSON.fromJson((String) value, mActualClass);
            }catch (Exception e) {
                report = null;
            }
            if (report == null){
                continue;
            }
            list.add(report);
        }

        /**
         * 降序排列，新的在最前面
         */
        class EventTimeComparator implements Comparator<M> {
            @Override
            public int compare(M o1, M o2) {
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
        // The comparator puts larger times first, so times 5 and 9 sort as 9, then 5.
        Collections.sort(list, new EventTimeComparator());

        return list;
    }

    @Override
    public int getCacheType() {
        // Type 1 makes this cache's file name end in "-prefs-1".
        return 1;
    }

}
