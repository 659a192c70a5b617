/*
 * Wraps Glide loads behind one shared instance whose context is replaced on each getInstance call
 * and held through a SoftReference. The display methods run only on the main thread, and only
 * while that context is present and, if it is an Activity, not finishing; otherwise they silently
 * do nothing. getBitmap and getImagePath keep the context check but not the thread check.
 */
package com.calsalia.app.maia.webkit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.util.Util;
import com.calsalia.app.maia.base.util.LogUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

/**
 * Glide 统一工具类
 */

public class ImageLoaderUtils {

    /**
     * Shared by every caller of the singleton, so use the instance right after your own
     * getInstance; a later call from elsewhere swaps in another context.
     */
    private SoftReference<Context> contextSoftReference;

    /**
     * 单例
     */
    @SuppressLint("StaticFieldLeak")
    private static class ImageLoaderCreater {
        /**
         * The holder class defers creation until the first getInstance, relying on class
         * initialization to make one instance.
         */
        private static ImageLoaderUtils mInstance = new ImageLoaderUtils();
    }

    public static ImageLoaderUtils getInstance(Context context) {
        ImageLoaderUtils utils = ImageLoaderCreater.mInstance;
        // Each call replaces the stored context. Passing null turns every later load into a no-op
        // until the next getInstance.
        utils.contextSoftReference = new SoftReference<>(context);
        return utils;
    }

    private ImageLoaderUtils() {

    }


    public void displayImage(ImageView imageView, String url) {
        // Off the main thread, the request is dropped rather than queued.
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            // A cleared reference or a finishing Activity skips the load.
            if (isActivityRunning(context)) {
                Glide.with(context).load(url).into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, int resid) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Glide.with(context).load(resid).into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String url, int placeholderResId, int errorResId) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                // The placeholder shows while loading and errorResId shows on failure. dontAnimate
                // drops Glide's default transition.
                RequestOptions options = new RequestOptions()
                        .placeholder(placeholderResId)
                        .error(errorResId).dontAnimate();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String url, int placeholderResId, int errorResId, RequestListener<Bitmap> requestListener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(placeholderResId)
                        .error(errorResId).dontAnimate();
                // asBitmap makes the listener receive the decoded Bitmap rather than a Drawable.
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .listener(requestListener)
                        .into(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String url, int placeholderResId, int errorResId) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                // centerCrop scales the image to fill the ImageView and crops whatever overflows.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholderResId)
                        .error(errorResId)
                        .dontAnimate();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String url, int placeholderResId, int errorResId, RequestListener<Bitmap> requestListener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholderResId)
                        .error(errorResId)
                        .dontAnimate();
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .listener(requestListener).into(imageView);
            }
        }
    }


    /**
     * There is no main-thread check here, and the result goes to target instead of a view.
     */
    public void getBitmap(String url, CustomTarget<Bitmap> target) {
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(target);
        }

    }

    public String getImagePath(String imageUrl) {
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            // asFile with submit returns a future for the downloaded or cached file.
            FutureTarget<File> future = Glide.with(context)
                    .asFile()
                    .load(imageUrl)
                    .submit();
            try {
                // future.get blocks the calling thread until the file is ready or the load fails.
                return future.get().getAbsolutePath();
            } catch (InterruptedException e) {
                LogUtils.e(e);
                // Restores the interrupt flag that the exception cleared, so callers further up
                // can see it.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogUtils.e(e);
            }
        }
        // An empty string means no path: the context was skipped, the thread was interrupted, or
        // the load failed.
        return "";

    }

    private boolean isActivityRunning(Context activity) {
        // True for any non-null context that is not an Activity, such as an application context.
        // An Activity counts only while it is not finishing.
        return activity != null && (!(activity instanceof Activity) || !(((Activity) activity).isFinishing()));
    }

}
