package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

/**
 * A cached report event; its event time is its key in the cache.
 */
public class BaseReportModel implements Serializable {
    private long eventTime;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
