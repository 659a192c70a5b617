/*
 * Serializable model for one extra option: a title, an icon, the script run when it is chosen, and
 * a position that callers set.
 */
package com.calsalia.app.maia.base.common.miniapp;

import java.io.Serializable;

// 小程序更多选项
public class MoreOptionsItemModel implements Serializable {

    private String title; // 选项名

    private String image; // 选项图标
    private String js;  // 选中后调用的js
    /**
     * Neither constructor sets index, so it stays 0 until setIndex is called.
     */
    private int index;

    public MoreOptionsItemModel() {}

    public MoreOptionsItemModel(String title, String image, String js) {
        this.title = title;
        this.image = image;
        this.js = js;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getJs() {
        return js;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
