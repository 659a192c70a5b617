/*
 * A serializable cache entry of key, time and mark type, stored as one underscore-joined string:
 * toString writes key_time_type and parseModel splits it back.
 */
package com.calsalia.app.maia.watermark.model;

import android.text.TextUtils;

import java.io.Serializable;

public class WMCacheItemModel implements Serializable {

    private static final String KEY_SPLIT = "_";
    private String key;
    private String time;
    private int markType;

    public WMCacheItemModel(String key, String time, String markType) {
        this.key = key;
        this.time = time;
        try {
            // A non-numeric or null type becomes 0, so "abc" gives markType 0.
            this.markType = Integer.valueOf(markType);
        } catch (Exception e) {
            this.markType = 0;
        }
    }

    public WMCacheItemModel(String key, String time, int markType) {
        this(key, time, String.valueOf(markType));
    }

    public String getKey() {
        return key;
    }

    public String getTime() {
        return time;
    }

    public int getMarkType() {
        return markType;
    }
    
    @Override
    public String toString() {
        return key + KEY_SPLIT + time + KEY_SPLIT + markType;
    }

    public static WMCacheItemModel parseModel(String content) {
        // Returns null for empty input or anything not splitting into exactly three parts: "a_b_1"
        // gives key a, time b, type 1, but "a_b_c_1" or "a_b_" gives null, so keys and times must
        // not contain underscores.
        if(TextUtils.isEmpty(content)) {
            return null;
        }

        String[] contents = content.split(KEY_SPLIT);
        if(contents.length != 3) {
            return null;
        }

        return new WMCacheItemModel(contents[0], contents[1], contents[2]);
    }

}
