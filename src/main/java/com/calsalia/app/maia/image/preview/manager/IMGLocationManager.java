/*
 * Keeps one process-wide map from a string tag to the latest IMGLocationEvent, so an event stored
 * under a tag by one caller can be read or dropped by another. updateLocation replaces any earlier
 * event for that tag, and getLocationEvent returns null for an unknown tag.
 */
package com.calsalia.app.maia.image.preview.manager;

import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 tag 保存位置事件的管理
 */
public final class IMGLocationManager {

    private static IMGLocationManager mInstance;

    private final Map<String, IMGLocationEvent> mLocationEventMap = new HashMap<>();

    private IMGLocationManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static IMGLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (IMGLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new IMGLocationManager();
                }
            }
        }
        return mInstance;
    }

    public void updateLocation(String tag, IMGLocationEvent event) {
        mLocationEventMap.put(tag, event);
    }

    public IMGLocationEvent getLocationEvent(String tag) {
        return mLocationEventMap.get(tag);
    }

    public void deletedTag(String tag) {
        mLocationEventMap.remove(tag);
    }
}
