/*
 * Holds one image-loading switch, network image caching, which starts on whether set by its
 * initializer or by create(), the only way to build an instance.
 */
package com.calsalia.app.maia.base.common.image;

public class ImageConfig {

    public boolean loadNetworkImageUseCache = true;

    private ImageConfig() {

    }

    public static ImageConfig create() {
        ImageConfig imageConfig = new ImageConfig();
        imageConfig.loadNetworkImageUseCache = true;
        return imageConfig;
    }
}
