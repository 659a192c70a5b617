/*
 * Passes each line from OkHttp's logging interceptor to LogUtils at debug level, prefixed with
 * "HTTP|".
 */
package com.calsalia.app.maia.network.biz.core;

import com.calsalia.app.maia.base.util.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        LogUtils.d("HTTP|" + message);
    }
}
