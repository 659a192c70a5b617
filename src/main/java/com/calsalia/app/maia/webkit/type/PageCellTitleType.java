/*
 * Two page-title levels, first and second, each with a display label returned by getName.
 */
package com.calsalia.app.maia.webkit.type;

/**
 * 页面标题类型
 */
public enum  PageCellTitleType {
    ENTRY_PAG("一级页面标题"),
    SECONDARY_PAG("二级页面标题");



    private String mName;


    PageCellTitleType(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
