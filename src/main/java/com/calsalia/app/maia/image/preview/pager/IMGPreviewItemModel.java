/*
 * Serializable description of one preview page: the image path, a thumbnail shown while a network
 * image loads, the watermark text and color, a cache flag and a checked flag. IMGPreviewPresenter
 * passes these values to IMGPreviewUtils to build the image request. Each full constructor fills a
 * different set of fields. The first sets thumb and waterMarkColor but leaves isChecked false. The
 * second sets isChecked but leaves thumb null and waterMarkColor 0.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片预览 ItemModel.
 */
public class IMGPreviewItemModel implements Serializable {

    /**
     * 图片路径
     */
    private String path;
    /**
     * 水印
     */
    private String waterMark;
    /**
     * 水印文字的颜色
     */
    private int waterMarkColor;

    private String mDownHide;
    /**
     * 是否使用缓存
     */
    private boolean isUseCache;
    /**
     * 缩略图，用作等待网络图片时候的图片占位
     */
    private String thumb;

    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Leaves every field at its default: null strings, color 0 and both flags false.
     */
    public IMGPreviewItemModel() {
    }

    public IMGPreviewItemModel(String path, String thumb, String waterMark, int waterMarkColor, boolean
            isUseCache, String mDownHide) {
        this.path = path;
        this.waterMark = waterMark;
        this.isUseCache = isUseCache;
        this.mDownHide = mDownHide;
        this.thumb = thumb;
        this.waterMarkColor = waterMarkColor;
    }

    public IMGPreviewItemModel(String path, String waterMark, boolean isUseCache, String
            mDownHide, boolean isChecked) {
        this.path = path;
        this.waterMark = waterMark;
        this.isUseCache = isUseCache;
        this.mDownHide = mDownHide;
        this.isChecked = isChecked;
    }

    /**
     * Maps a null or empty path to an empty string, so callers can test its prefix without a null
     * check.
     */
    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public void setWaterMark(String degree) {
        this.waterMark = degree;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public String getDownHide() {
        return mDownHide;
    }

    public void setDownHide(String mDownHide) {
        this.mDownHide = mDownHide;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    public void setWaterMarkColor(int waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
    }
}
