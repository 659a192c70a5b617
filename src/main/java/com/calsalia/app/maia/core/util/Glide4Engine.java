/*
 * Serves the image picker's requests through Glide, scaling each uri to the given size and fitting
 * it centered in the view.
 */
package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine over Glide 4.
 */
public class Glide4Engine implements ImageEngine {

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).override(resizeX, resizeY).fitCenter().into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif() makes Glide decode an animated GifDrawable rather than a still picture.
        Glide.with(context).asGif().load(uri).override(resizeX, resizeY).fitCenter().into(imageView);
    }
}
