/*
 * Pairs an event time with a payload string; the byte-array setter turns raw bytes into that
 * string.
 */
package com.calsalia.app.maia.sharp.model;

import java.io.Serializable;

/**
 * @ClassName: SharpCacheGzipModel
 * @Description: 持久化GSON压缩字符串Model
 */
public class SharpCacheGzipModel implements Serializable {
    private long eventTime;
    private String gzipString;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getGzipString() {
        return gzipString;
    }

    /**
     * new String(byte[]) decodes with the platform default charset.
     */
    public void setGzipString(byte[] gzipBytes) {
        this.gzipString = new String(gzipBytes);
    }

    public void setGzipString(String gzipString) {
        this.gzipString = gzipString;
    }
}
