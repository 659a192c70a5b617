/*
 * Process-wide holder for the ImageConfig, falling back to a default when init was never called.
 */
package com.calsalia.app.maia.image.common;

import com.calsalia.app.maia.base.common.image.ImageConfig;

public class ImageConfigManager {

    private ImageConfig mImageConfig;

    private ImageConfigManager() {
    }

    /**
     * Holder idiom: sInstance is created when getInstance first touches this class.
     */
    public static class IMGConfigManagerHolder {
        private static final ImageConfigManager sInstance = new ImageConfigManager();
    }

    public static ImageConfigManager getInstance() {
        return IMGConfigManagerHolder.sInstance;
    }

    public void init(ImageConfig builder) {
        mImageConfig = builder;
    }

    public ImageConfig getImageConfig() {
        // The default is created once and kept until a later init replaces it.
        if (mImageConfig == null) {
            mImageConfig = ImageConfig.create();
        }
        return mImageConfig;
    }
}
