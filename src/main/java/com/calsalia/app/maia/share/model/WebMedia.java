/*
 * Media for a link share: a URL plus an ImageMedia for the thumbnail. AudioMedia and MiniAppMedia
 * build on it.
 */
package com.calsalia.app.maia.share.model;

public class WebMedia extends BaseMedia {

    private final String url;
    private final ImageMedia imageMedia;

    public WebMedia(String title, String text, String extra, String url, ImageMedia imageMedia) {
        super(title, text, extra);
        this.url = url;
        this.imageMedia = imageMedia;
    }

    public String getUrl() {
        return url;
    }

    public ImageMedia getImageMedia() {
        return imageMedia;
    }
}
