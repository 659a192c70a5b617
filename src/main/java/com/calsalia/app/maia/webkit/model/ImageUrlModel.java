package com.calsalia.app.maia.webkit.model;

/**
 * A picked photo or video as the page gets it: its path, its thumbnail and when it was taken.
 */
public class ImageUrlModel {

    private String url;
    private String thumb;
    private long created;

    public ImageUrlModel(String url, String thumb, long created) {
        this.url = url;
        this.thumb = thumb;
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public long getCreated() {
        return created;
    }
}
