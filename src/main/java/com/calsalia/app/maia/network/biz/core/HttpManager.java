/*
 * Process-wide entry point that returns a new request object on each call, built with the stored
 * application context and ApiService. init must run before any factory method, since checkInit
 * rejects calls while the context is unset. getApiService skips that check and returns null before
 * init.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.request.DeleteRequest;
import com.calsalia.app.maia.network.biz.request.DownloadRequest;
import com.calsalia.app.maia.network.biz.request.GetRequest;
import com.calsalia.app.maia.network.biz.request.IRequest;
import com.calsalia.app.maia.network.biz.request.PostRequest;
import com.calsalia.app.maia.network.biz.request.PutRequest;
import com.calsalia.app.maia.network.biz.request.UploadRequest;

import java.io.File;

public class HttpManager {

    private ApiService mApiService;
    private Context mContext;

    private static final class InstanceHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context, ApiService apiService) {
        // Only the application context is kept, so a short-lived context passed here is not held.
        mContext = context.getApplicationContext();
        mApiService = apiService;
    }


    public IRequest get() {
        checkInit();
        return new GetRequest(mContext, mApiService);
    }

    public IRequest post() {
        checkInit();
        return new PostRequest(mContext, mApiService);
    }

    public IRequest delete() {
        checkInit();
        return new DeleteRequest(mContext, mApiService);
    }

    public IRequest put() {
        checkInit();
        return new PutRequest(mContext, mApiService);
    }

    public IRequest upload() {
        checkInit();
        return new UploadRequest(mContext, mApiService);
    }

    public IRequest download(File saveDir, HttpProgressListener downloadListener) {
        checkInit();
        return new DownloadRequest(mContext, mApiService, saveDir, downloadListener);
    }

    public ApiService getApiService() {
        return mApiService;
    }

    /**
     * Only the context is checked, so after init with a null ApiService this test still passes and
     * the requests receive null.
     */
    private void checkInit() {
        if (mContext == null) {
            throw new IllegalArgumentException("Call the init method first to complete the initialization");
        }
    }
}
