/*
 * Text-only media that adds nothing to BaseMedia's title, text and extra.
 */
package com.calsalia.app.maia.share.model;

public class TextMedia extends BaseMedia {
    public TextMedia(String title, String text, String extra) {
        super(title, text, extra);
    }

}
