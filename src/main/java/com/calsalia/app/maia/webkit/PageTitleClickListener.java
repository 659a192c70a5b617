package com.calsalia.app.maia.webkit;

/**
 * Told when the title of a page is tapped.
 */
public interface PageTitleClickListener {
    void onClick(String url, String title);
}
