package com.calsalia.app.maia.share.interfaces;

/**
 * Read-only accessors for a title, a text and an extra string, implemented by BaseMedia.
 */
public interface MediaInterface {

    String getText();

    String getTitle();

    String extraParam();

}
