/*
 * Chooses the image manager for the app and starts it with a fixed configuration. The manager sits
 * in one static field shared by all callers, so configureImage must run before init for its choice
 * to be the one initialized; otherwise init falls back to a GlideManager.
 */
package com.calsalia.app.maia.uicomponent.image;

import android.content.Context;

import com.calsalia.app.maia.uicomponent.image.support.IImageManager;
import com.calsalia.app.maia.uicomponent.image.support.ImageConfig;

public class MaiaImageLoader {

    private static IImageManager mImageManager;
    private MaiaImageLoader() {

    }

    public static MaiaImageLoader getInstance() {
        return MaiaImageLoaderInstance.maiaImageLoader;
    }

    private static class MaiaImageLoaderInstance {
        private static MaiaImageLoader maiaImageLoader = new MaiaImageLoader();
    }

    /**
     * 初始化ImageLoader
     */
    public static MaiaImageLoader init(Context context) {
        imageManager().init(context, imageConfig());
        return MaiaImageLoader.getInstance();
    }

    /**
     * 自定义 ImageManager
     */
    public ImageConfig configureImage(IImageManager mImageManager) {
        this.mImageManager = mImageManager;
        return imageConfig();
    }

    /**
     * 当前 ImageManager，未设置时使用默认
     */
    public static <T extends IImageManager> T imageManager() {
        // The cast is unchecked; with nothing stored, each call builds a new GlideManager without
        // saving it.
        return (T) (mImageManager != null ? mImageManager : imageManagerDef());
    }

    /**
     * 配置
     */
    public static ImageConfig imageConfig() {
        // Builds a new object on each call, so edits to a returned config never reach init.
        ImageConfig config = new ImageConfig();
        config.setIsUseOkhttp(true);
        config.setIsUseMemoryCache(true);
        config.setIsUseDiskCache(true);
        return config;
    }

    /**
     * 默认使用 GlideManager
     */
    private static IImageManager imageManagerDef() {
        return new GlideManager();
    }
    /**
     * 配置选择
     *
     * @return ImageConfig
     */
    public static ImageConfig configureImage() {
        mImageManager = new GlideManager();
        return imageConfig();
    }

}
