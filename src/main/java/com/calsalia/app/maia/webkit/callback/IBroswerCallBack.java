/*
 * Declares one callback that applies title-bar mode, colours and status-bar light mode.
 */
package com.calsalia.app.maia.webkit.callback;

public interface IBroswerCallBack {

    /**
     * 设置标题栏样式
     */
    void setTitle(int titleMode,int titleBarColor, int titleTextColor, boolean statusBarLightMode);
}
