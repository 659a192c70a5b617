/*
 * Holds one image-edit callback and one image-preview callback in a single process-wide instance,
 * so code that registers a callback and code that later fetches it share the same slots.
 * Registering replaces any earlier callback, and clearing sets the slot back to null. The getters
 * return null before any register call and after a clear.
 */
package com.calsalia.app.maia.image.store;

import com.calsalia.app.maia.base.biz.service.ImageService;

/**
 *  前向调用回调容器
 */
public class ImageBundleContainer {

    private ImageService.ImageEditCallback mImageEditCallback;
    private ImageService.ImagePreviewCallback mImagePreviewCallback;

    private ImageBundleContainer(){}

    public static ImageBundleContainer getInstance() {
        // The JVM initializes the Holder class on its first access, so the one instance is created
        // lazily and only once.
        return Holder.CONTAINER;
    }

    private static class Holder {
        private static final ImageBundleContainer CONTAINER = new ImageBundleContainer();
    }




    public ImageService.ImageEditCallback getImageEditCallback() {
        return mImageEditCallback;
    }

    public void registerImageEditCallback(ImageService.ImageEditCallback callback) {
        this.mImageEditCallback = callback;
    }

    public void clearImageEditCallback() {
        this.mImageEditCallback = null;
    }


    public ImageService.ImagePreviewCallback getImagePreviewCallback() {
        return mImagePreviewCallback;
    }

    public void registerImagePreviewCallback(ImageService.ImagePreviewCallback callback) {
        this.mImagePreviewCallback = callback;
    }

    public void clearImagePreviewCallback() {
        this.mImagePreviewCallback = null;
    }
}
