/*
 * Callback notified when video enters or leaves full-screen playback.
 */
package com.calsalia.app.maia.base.entity;

public interface VideoPlayCallback {

    /**
     * 全屏
     */
    void onStartFullScreenVideo();

    /**
     * 小屏
     */
    void onExitFullScreenVideo();
}
