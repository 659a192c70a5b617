/*
 * Every load goes through Glide.with(context), either straight into an ImageView or into an
 * anonymous CustomTarget that relays Glide's result to a listener. The Bitmap form passes failures
 * on as well, while the Drawable forms relay only success.
 */
package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads pictures by url through Glide.
 */
public class ImageLoader {

    /**
     * Created when the class loads; the loader keeps no state, so one instance serves every
     * caller.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows url in imageView, with errorResId while loading and on failure.
     */
    public void showImage(Context context, ImageView imageView, String url, int errorResId) {
        Glide.with(context).load(url).placeholder(errorResId).error(errorResId).into(imageView);
    }

    public void showImage(Context context, String url, final BitmapTargetListener listener) {
        // asBitmap() makes Glide decode to a Bitmap, and a CustomTarget built without sizes loads
        // at the picture's original size.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onResourceReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadFailed(errorDrawable);
            }

            // Glide calls this when the request is cleared; the listener is not told.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void showImage(Context context, String url, DrawableTargetListener listener) {
        // SIZE_ORIGINAL on both sides loads the picture at its own pixel size instead of scaling
        // it.
        showImage(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    /**
     * Loads url at width x height; the listener hears only of success.
     */
    public void showImage(Context context, String url, int width, int height, final DrawableTargetListener listener) {
        // Glide decodes to the size given to CustomTarget, whose constructor rejects any width or
        // height that is neither positive nor SIZE_ORIGINAL.
        Glide.with(context).load(url).into(new CustomTarget<Drawable>(width, height) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                listener.onResourceReady(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public interface BitmapTargetListener {
        void onResourceReady(Bitmap resource);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface DrawableTargetListener {
        void onResourceReady(Drawable resource);
    }
}
