/*
 * Callback contract for a download: start, success with a typed result, failure with an exception,
 * or a message code for errors that did not go through onFailed.
 */
package com.calsalia.app.maia.base.download;

public interface DownloadResponseListener<T> {

    void onStart(String msg);

    void onSuccess(T data);

    void onFailed(Exception e, String message);

    /**
     * 其他错误信息，消息错误且没有走到failed的情况下执行
     */
    void onOtherMessage(int what, String message);
}
