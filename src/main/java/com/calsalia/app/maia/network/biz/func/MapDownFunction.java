/*
 * Maps a Retrofit response with a raw body into a ProgressResponseBody that is tied to the
 * listener given at construction. It serves as the RxJava mapping step for downloads.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 下载的map
 *
 */
public class MapDownFunction implements Function<Response<ResponseBody>, ProgressResponseBody> {

    private Context ctx;
    private HttpProgressListener progressListener;

    public MapDownFunction(Context ctx, HttpProgressListener progressListener) {
        this.ctx = ctx;
        this.progressListener = progressListener;
    }

    @Override
    public ProgressResponseBody apply(Response<ResponseBody> httpResponse) throws Exception {
        // A new wrapper is built for every response, and all of them report to the one listener
        // held since construction.
        return new ProgressResponseBody(httpResponse, progressListener);
    }
}
