/*
 * Video media that extends BaseMedia directly, not WebMedia, and keeps its own video URL and
 * thumbnail ImageMedia.
 */
package com.calsalia.app.maia.share.model;

public class VideoMedia extends BaseMedia {

    private final String videoUrl;
    private final ImageMedia imgMedia;

    /**
     * The argument order differs from WebMedia, since videoUrl comes before extra.
     */
    public VideoMedia(String title, String text, String videoUrl, String extra, ImageMedia imageMedia) {
        super(title, text, extra);
        this.videoUrl = videoUrl;
        this.imgMedia = imageMedia;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public ImageMedia getImgMedia() {
        return imgMedia;
    }
}
