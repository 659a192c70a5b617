/*
 * Web media with an added music URL. The page URL and thumbnail ImageMedia stay in WebMedia, and
 * only musicUrl is held here.
 */
package com.calsalia.app.maia.share.model;

public class AudioMedia extends WebMedia {

    private final String musicUrl;

    public AudioMedia(String title, String text, String extra, String url, ImageMedia imageMedia, String musicUrl) {
        super(title, text, extra, url, imageMedia);
       this.musicUrl = musicUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }
}
