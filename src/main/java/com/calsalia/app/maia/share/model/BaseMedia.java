/*
 * Base of every share media model. It holds a title, a text and an extra string and exposes them
 * through MediaInterface, while subclasses add the URLs and images for each media kind.
 */
package com.calsalia.app.maia.share.model;

import com.calsalia.app.maia.share.interfaces.MediaInterface;

public class BaseMedia implements MediaInterface {

    /**
     * One constant per media kind, matching the six model subclasses in this package.
     */
    public enum MediaMode {
        TEXT,
        IMAGE,
        WEB,
        VIDEO,
        AUDIO,
        MINI_APP
    }

    protected String title;
    protected String text;
    protected String extra;

    /**
     * Each field is set to an empty string and then overwritten by the argument, so a null
     * argument still leaves that field null.
     */
    public BaseMedia(String title, String text, String extra) {
        this.title = "";
        this.text = "";
        this.extra = "";
        this.title = title;
        this.text = text;
        this.extra = extra;
    }

    /**
     * Used by ImageMedia's short constructor. This is the only path that guarantees all three
     * fields are empty strings.
     */
    public BaseMedia() {
        this.title = "";
        this.text = "";
        this.extra = "";
    }


    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String extraParam() {
        return extra;
    }
}
