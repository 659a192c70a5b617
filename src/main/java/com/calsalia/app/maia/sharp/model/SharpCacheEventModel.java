/*
 * Serializable record of one event queued for reporting. It holds a name, two extension strings,
 * an attribute map, a source tag with its component version, and a duration.
 * SharpNetRequestUtils.buildCompressedRequestBody turns each instance into one JSON object of a
 * report batch.
 */
package com.calsalia.app.maia.sharp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SharpCacheEventModel implements Serializable {

    private String eventName;
    private String extKey;
    private String otherExtKey;
    /**
     * Created lazily by getEventMapping, so callers can add attributes without a null check.
     */
    private Map<String, Object> eventMapping;

    private long eventTime;
    private String sourceTag;
    private long durations; //耗时,单位毫秒(页面数据耗时、页面加载耗时等)

    private String componentVersion;

    private long startTime;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getExtKey() {
        return extKey;
    }

    public void setExtKey(String extKey) {
        this.extKey = extKey;
    }

    public String getOtherExtKey() {
        return otherExtKey;
    }

    public void setOtherExtKey(String otherExtKey) {
        this.otherExtKey = otherExtKey;
    }

    /**
     * Never returns null. A missing map, including one cleared with setEventMapping(null), is
     * replaced by a new empty HashMap, which is stored and returned.
     */
    public Map<String, Object> getEventMapping() {
        if (eventMapping == null) {
            eventMapping = new HashMap<>();
        }
        return eventMapping;
    }

    public void setEventMapping(Map<String, Object> eventMapping) {
        this.eventMapping = eventMapping;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public long getDurations() {
        return durations;
    }

    public void setDurations(long durations) {
        this.durations = durations;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public void setComponentVersion(String componentVersion) {
        // Null or empty becomes "0". The field stays null only if this setter is never called, and
        // then the request builder leaves pv out.
        this.componentVersion = TextUtils.isEmpty(componentVersion) ? "0" : componentVersion;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
