/*
 * Callback pair for image loading: onSuccess receives the loaded result, onFail the error.
 */
package com.calsalia.app.maia.uicomponent.image.support;

/**
 * 加载监听
 */
public interface ImageListener<T> {
    void onSuccess(T t);

    void onFail(Throwable e);
}
