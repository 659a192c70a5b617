package com.calsalia.app.maia.base.common.scancode;

/**
 * A scan result: the decoded text and its format.
 */
public class MaiaResult {

    private String text;
    private MaiaBarcodeFormat format;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MaiaBarcodeFormat getFormat() {
        return format;
    }

    public void setFormat(MaiaBarcodeFormat format) {
        this.format = format;
    }
}
