/*
 * Wraps Glide behind one lazily created shared instance that keeps a soft reference to a Context.
 * Each getInstance call replaces that reference for every caller, so callers should call
 * getInstance with their own context right before each use. Display methods run only on the main
 * thread, and every load needs a live context: not null and not a finishing Activity. Otherwise
 * the call returns and does nothing.
 */
package com.calsalia.app.maia.webkit.util;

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

public class ImageLoaderUtil {

    /**
     * Holder idiom: the instance is created when this class is first used, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class ImageLoaderCreater {
        private static ImageLoaderUtil mInstance = new ImageLoaderUtil();
    }

    /**
     * The soft reference can be cleared when memory is low; get then returns null,
     * isActivityRunning fails, and the call does nothing.
     */
    private SoftReference<Context> contextSoftReference;

    public static ImageLoaderUtil getInstance(Context context) {
        ImageLoaderUtil imageLoaderUtil = ImageLoaderCreater.mInstance;
        // The shared instance keeps only the context from the latest call, so a later caller's
        // context replaces an earlier one.
        imageLoaderUtil.contextSoftReference = new SoftReference<>(context);
        return imageLoaderUtil;
    }

    private ImageLoaderUtil() {
    }

    /**
     * Calls from a background thread are dropped without loading or reporting anything.
     */
    public void displayImage(ImageView imageView, String url) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Glide.with(context).load(url).into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, int resId) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Glide.with(context).load(resId).into(imageView);
            }
        }
    }

    /**
     * The placeholder shows while loading and the error image shows on failure; dontAnimate turns
     * off the fade-in.
     */
    public void displayImage(ImageView imageView, String url, int placeholder, int error) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(placeholder)
                        .error(error)
                        .dontAnimate();
                Glide.with(context).load(url).apply(requestOptions).into(imageView);
            }
        }
    }

    /**
     * asBitmap makes the request decode to a Bitmap, which matches the RequestListener<Bitmap>
     * type.
     */
    public void displayImage(ImageView imageView, String url, int placeholder, int error, RequestListener<Bitmap> requestListener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(placeholder)
                        .error(error)
                        .dontAnimate();
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(requestOptions)
                        .listener(requestListener)
                        .into(imageView);
            }
        }
    }

    /**
     * centerCrop scales the image to fill the view and crops the overflow.
     */
    public void displayImageCenterCrop(ImageView imageView, String url, int placeholder, int error) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholder)
                        .error(error)
                        .dontAnimate();
                Glide.with(context).load(url).apply(requestOptions).into(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String url, int placeholder, int error, RequestListener<Bitmap> requestListener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeholder)
                        .error(error)
                        .dontAnimate();
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(requestOptions)
                        .listener(requestListener)
                        .into(imageView);
            }
        }

    }

    /**
     * Has no main-thread check, unlike the display methods; the bitmap is delivered to the given
     * target.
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


    /**
     * Blocks the calling thread until Glide downloads or finds the cached file. Returns the empty
     * string when the context is not live or the request fails.
     */
    public String getImagePath(String url) {
        String absolutePath = "";
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            final FutureTarget<File> future = Glide.with(context)
                    .asFile()
                    .load(url)
                    .submit();
            try {
                absolutePath = future.get().getAbsolutePath();// absolutePath 即为缓存图片保存地址
            } catch (InterruptedException e) {
                LogUtils.e(e);
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown, so code further up can still see it.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogUtils.e(e);
            }
        }
        return absolutePath;
    }

    /**
     * Any non-Activity context, such as the application context, counts as running; an Activity
     * counts only while it is not finishing.
     */
    private boolean isActivityRunning(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
