/*
 * Four page kinds (entry, secondary, relaunch and redirect), each holding a descriptive label
 * returned by getName.
 */
package com.calsalia.app.maia.webkit.type;

/**
 * 页面权重集合
 */
public enum  PageCellType {

    ENTRY_PAG("一级页面"),
    SECONDARY_PAG("二级页面"),
    RELAUNCH_PAG("指定页面"),
    REDIRECT_PAG("重定向页面");

    private String mName;

    PageCellType(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
