/*
 * Loads files, resources and URLs into ImageViews with Glide, turning an ImageConfig's memory and
 * disk cache flags into RequestOptions. File and resource loads use the static config set by init,
 * while URL loads use the config passed in, plus optional placeholder and error images.
 */
package com.calsalia.app.maia.uicomponent.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calsalia.app.maia.uicomponent.image.support.IImageManager;
import com.calsalia.app.maia.uicomponent.image.support.ImageConfig;

import java.io.File;

/**
 * 默认图片加载器，基于 Glide。The config given to init is shared by every instance, since
 * MaiaImageLoader makes a new default manager on each call. Glide fetches over its own HTTP stack.
 */
public class GlideManager implements IImageManager {
    /**
     * Holds MaiaImageLoader.imageConfig() until init replaces it.
     */
    private static ImageConfig sConfig = MaiaImageLoader.imageConfig();

    @Override
    public void init(Context context, ImageConfig config) {
        sConfig = config;
    }

    @Override
    public void loadFile(File file, ImageView imageView) {
        Glide.with(imageView.getContext()).load(file).apply(options(sConfig)).into(imageView);
    }

    @Override
    public void loadRes(int resId, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resId).apply(options(sConfig)).into(imageView);
    }

    @Override
    public void loadNet(String url, ImageView imageView, ImageConfig config, int placeholderRes, int errorRes) {
        RequestOptions options = options(config);
        // A resource id of 0 means none, so no placeholder or error image is set. Each call
        // returns the updated options, which are reassigned.
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            options = options.error(errorRes);
        }
        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    private static RequestOptions options(ImageConfig config) {
        // Disk cache off maps to DiskCacheStrategy.NONE, and on maps to AUTOMATIC, which lets
        // Glide choose per source.
        return new RequestOptions()
                .skipMemoryCache(!config.isUseMemoryCache())
                .diskCacheStrategy(config.isUseDiskCache() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
    }
}
