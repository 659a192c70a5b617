/*
 * Host callback that applies a page's title mode, navigation display and transparency in one call.
 */
package com.calsalia.app.maia.webkit;

public interface IBroswerCallBack {
    void setTitle(int mode, int titleMode, int navDisplay, boolean isTransparnt);
}
