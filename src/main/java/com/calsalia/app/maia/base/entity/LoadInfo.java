package com.calsalia.app.maia.base.entity;

/**
 * EventBus event: a URL for the current page to load; without history the back stack is cleared.
 */
public class LoadInfo {

    private String url;
    private boolean hasHistory;

    public LoadInfo(String url, boolean hasHistory) {
        this.url = url;
        this.hasHistory = hasHistory;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasHistory() {
        return hasHistory;
    }
}
