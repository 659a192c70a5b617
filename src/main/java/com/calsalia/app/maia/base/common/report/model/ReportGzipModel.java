/*
 * Serializable holder that pairs an event timestamp with a gzip payload kept as a String, which
 * can be set either from text or from raw bytes.
 */
package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

public class ReportGzipModel implements Serializable {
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
     * The bytes are decoded into a String with the platform default charset, so the raw byte array
     * itself is not kept.
     */
    public void setGzipString(byte[] gzipString) {
        this.gzipString = new String(gzipString);
    }

    public void setGzipString(String gzipString) {
        this.gzipString = gzipString;
    }
}
