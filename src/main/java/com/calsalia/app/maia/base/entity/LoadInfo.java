package com.calsalia.app.maia.base.entity;

/**
 * A url for the open page to load; without history the page's back stack is cleared after it.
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
