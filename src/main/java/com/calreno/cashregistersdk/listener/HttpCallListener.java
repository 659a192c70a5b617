/*
 * Receives a request's outcome: body on success, cause on failure, then completion.
 */
package com.calreno.cashregistersdk.listener;

/**
 * 描述：网络请求回调
 */

public interface HttpCallListener {

    void OnHttpSuccessful(String result);

    void OnHttpFailed(Throwable tr);

    void OnHttpComplete();
}
