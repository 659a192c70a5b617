package com.calsalia.app.maia.base.common.http;

import io.reactivex.disposables.Disposable;

/**
 * One request's callbacks: onStart with its Disposable, then onSucceed or onFailed, then
 * onComplete.
 */
public interface HttpBaseListener<T> {
    /**
     * 请求开始、携带请求事件的描述信息
     *
     * @param ds 请求事件的Disposable
     */
    void onStart(Disposable ds);

    /**
     * 请求成功，返回实体对象
     *
     * @param data 返回的实体对象
     */
    void onSucceed(T data);

    /**
     * 请求失败
     *
     * @param e 捕获错误信息
     */
    void onFailed(Exception e);

    /**
     * http请求完成，成功或时失败
     */
    void onComplete();
}
