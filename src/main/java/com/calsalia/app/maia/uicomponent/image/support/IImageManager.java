package com.calsalia.app.maia.uicomponent.image.support;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片加载器
 */
public interface IImageManager {

    void init(Context context, ImageConfig config);

    void loadFile(File file, ImageView imageView);

    void loadRes(int resId, ImageView imageView);

    /**
     * Loads a network image with the given cache settings; placeholderRes shows while loading and
     * errorRes when it fails (0 for none).
     */
    void loadNet(String url, ImageView imageView, ImageConfig config, int placeholderRes, int errorRes);
}
