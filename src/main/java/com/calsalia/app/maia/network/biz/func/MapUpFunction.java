/*
 * Wraps an outgoing request body in a ProgressRequestBody, built through its create factory with
 * the listener given at construction. It serves as the RxJava mapping step for uploads.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;

import io.reactivex.functions.Function;

import okhttp3.RequestBody;

/**
 * 上传的map
 */
public class MapUpFunction implements Function<RequestBody, ProgressRequestBody> {

    private Context ctx;
    private HttpProgressListener progressListener;

    public MapUpFunction(Context ctx, HttpProgressListener progressListener) {
        this.ctx = ctx;
        this.progressListener = progressListener;
    }

    @Override
    public ProgressRequestBody apply(RequestBody body) throws Exception {
        // Every body mapped by this instance reports to the same listener.
        return ProgressRequestBody.create(body, progressListener);
    }
}
