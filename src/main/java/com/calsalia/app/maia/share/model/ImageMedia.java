/*
 * Image media holding a thumbnail Bitmap, a full image Bitmap and a list of image URLs or names,
 * on top of BaseMedia's strings.
 */
package com.calsalia.app.maia.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageMedia extends BaseMedia {
    private final Bitmap thumb;
    /**
     * Owned by this object. The constructors copy the caller's elements in with addAll, which
     * throws NullPointerException for a null list. getImageUrl returns this list itself, not a
     * copy.
     */
    private final List<String> urls = new ArrayList<>();
    private final Bitmap img;

    public ImageMedia(String title, String text, String extra, List<String> urls, Bitmap thumb, Bitmap img) {
        super(title, text, extra);
        this.urls.addAll(urls);
        this.thumb = thumb;
        this.img = img;
    }

    /**
     * Goes through BaseMedia's no-arg constructor, so title, text and extra are empty strings.
     */
    public ImageMedia(List<String> urls, Bitmap thumb, Bitmap img) {
        this.thumb = thumb;
        this.urls.addAll(urls);
        this.img = img;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public List<String> getImageUrl() {
        return urls;
    }

    public android.graphics.Bitmap getImg() {
        return img;
    }

}
