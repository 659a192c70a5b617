package com.calsalia.app.maia.base.common.http;

/**
 * Receives ProgressEvent updates. HttpResponseListener joins it with HttpBaseListener.
 */
public interface HttpProgressListener {
    /**
     * 请求进度变更
     * @param event 携带下载进度信息
     */
    void onProgress(ProgressEvent event);
}
