package com.calsalia.app.maia.webkit;

/**
 * Supplied by the host app: the title and subtitle (e.g. the address) stamped on a watermarked photo.
 */
public interface IPhotoWatermarkCallback {

    void getWatermarkInfo(boolean isAsync, InfoCallback callback);

    interface InfoCallback {
        void onInfoCallback(String title, String subtitle);
    }
}
