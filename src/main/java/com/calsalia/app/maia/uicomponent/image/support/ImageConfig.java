/*
 * Plain holder of the three switches for one network image load: use okhttp, use the memory cache,
 * use the disk cache. Each is false until its setter is called, as UIComponentServiceImpl does on
 * every call.
 */
package com.calsalia.app.maia.uicomponent.image.support;

/**
 * 图片加载配置
 */
public class ImageConfig {
    private boolean isUseOkhttp;
    private boolean isUseMemoryCache;
    private boolean isUseDiskCache;

    public boolean isUseOkhttp() {
        return isUseOkhttp;
    }

    public void setIsUseOkhttp(boolean isUseOkhttp) {
        this.isUseOkhttp = isUseOkhttp;
    }

    public boolean isUseMemoryCache() {
        return isUseMemoryCache;
    }

    public void setIsUseMemoryCache(boolean isUseMemoryCache) {
        this.isUseMemoryCache = isUseMemoryCache;
    }

    public boolean isUseDiskCache() {
        return isUseDiskCache;
    }

    public void setIsUseDiskCache(boolean isUseDiskCache) {
        this.isUseDiskCache = isUseDiskCache;
    }
}
