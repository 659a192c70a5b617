package com.calsalia.app.maia.base.common;

/**
 * A picture handed to the page: its url and its signature.
 */
public class ImageDataBean {

    private String imageUrl;
    private String imageSign;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageSign() {
        return imageSign;
    }

    public void setImageSign(String imageSign) {
        this.imageSign = imageSign;
    }
}
