/*
 * Gives subclasses one helper per HTTP verb plus upload and download, each building a request from
 * HttpManager's singleton and firing it with a listener. Each asynchronous helper replaces a null
 * HttpOpt with HttpOpt.create() and copies its loading and lifecycle options onto the builder. It
 * binds the LifecycleOwner only for lifecycle-bound calls that supply an owner. doDownload adds
 * resume support through a Range header, and doSynDownload downloads on the caller's thread and
 * returns the file or null.
 */
package com.calsalia.app.maia.network.biz.service;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.network.biz.request.IRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class HttpServiceBase {
    protected <T> void doGet(LifecycleOwner owner, String url, Map<String, Object> headers,
                          Map<String, Object> params, HttpResponseListener<T> listener,
                          HttpOpt opt) {
        if(opt == null) {
            opt = HttpOpt.create();
        }
        // setCancelBindLife is called twice. The later call, with opt.cancelbindLife, is what the
        // request ends with if the setter stores its argument. Unlike POST, DELETE and PUT, GET
        // passes no JSON flag.
        IRequest iRequest = HttpManager.getInstance()
                .get()
                .setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setCancelBindLife(false)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        // When the call is bound but owner is null, nothing is bound. Request types such as
        // PutRequest then throw IllegalArgumentException from request.
        if(!opt.cancelbindLife &&  owner != null) {
            iRequest.bindLifecycle(owner);
        }
        if(opt.loadingView != null) {
            iRequest.setLoadingView(opt.loadingView);
        }
        iRequest.request(listener);
    }

    protected <T> void doPost(LifecycleOwner owner, String url, Map<String, Object> headers,
                           Map<String, Object> params, HttpResponseListener<T> listener,
                           HttpOpt opt) {
        if(opt == null) {
            opt = HttpOpt.create();
        }
        IRequest iRequest = HttpManager.getInstance()
                .post()
                .setUrl(url)
                .setRequestParams(params)
                .addHeader(headers)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if(!opt.cancelbindLife &&  owner != null) {
            iRequest.bindLifecycle(owner);
        }
        if(opt.loadingView != null) {
            iRequest.setLoadingView(opt.loadingView);
        }
        iRequest.request(listener);
    }

    protected <T> void doDelete(LifecycleOwner owner, String url, Map<String, Object> headers,
                          Map<String, Object> params, HttpResponseListener<T> listener,
                          HttpOpt opt) {
        if(opt == null) {
            opt = HttpOpt.create();
        }
        IRequest iRequest = HttpManager.getInstance()
                .delete()
                .setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if(!opt.cancelbindLife &&  owner != null) {
            iRequest.bindLifecycle(owner);
        }
        if(opt.loadingView != null) {
            iRequest.setLoadingView(opt.loadingView);
        }
        iRequest.request(listener);
    }

    protected <T> void doPut(LifecycleOwner owner, String url, Map<String, Object> headers,
                           Map<String, Object> params, HttpResponseListener<T> listener,
                           HttpOpt opt) {
        if(opt == null) {
            opt = HttpOpt.create();
        }
        IRequest iRequest = HttpManager.getInstance()
                .put()
                .setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if(!opt.cancelbindLife &&  owner != null) {
            iRequest.bindLifecycle(owner);
        }
        if(opt.loadingView != null) {
            iRequest.setLoadingView(opt.loadingView);
        }
        iRequest.request(listener);
    }

    protected <T> void doUpload(LifecycleOwner owner, String url, Map<String, Object> headers,
                             Map<String, Object> params, List<MultipartBody.Part> parts,
                             HttpResponseListener<T> listener, HttpOpt opt) {
        if(opt == null) {
            opt = HttpOpt.create();
        }
        // No JSON flag is set here, because UploadRequest always turns parameters into text parts.
        IRequest iRequest = HttpManager.getInstance()
                .upload()
                .setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setCancelBindLife(opt.cancelbindLife)
                .showLoadingView(opt.showLoading)
                .setCancelable(opt.loadingCancelable);
        // Parts are attached only for a non-empty list.
        if (parts != null && !parts.isEmpty()) {
            iRequest.addFormDataPart(parts);
        }
        if(!opt.cancelbindLife &&  owner != null) {
            iRequest.bindLifecycle(owner);
        }
        if(opt.loadingView != null) {
            iRequest.setLoadingView(opt.loadingView);
        }
        iRequest.request(listener);
    }

    protected void doDownload(LifecycleOwner owner, String url, Map<String, Object> headers, File file,
                              HttpResponseListener<File> listener, HttpOpt opt) {
        // A null opt means a fresh download, because the resume branch needs a non-null opt with
        // its flag set.
        if (opt != null && opt.isBreakpointDown) {
            //断点下载
            headers = headers == null ? new ArrayMap<>() : headers;
            long offset = FileUtils.getFileSize(file.getPath());
            // A -1 size is treated as zero, so the whole resource is requested from the start.
            if (offset == -1) {
                offset = 0;
            }
            // This is the HTTP range form asking for everything from the offset onward. A
            // 1024-byte partial file gives bytes=1024-, and zero gives bytes=0-, which is the full
            // body.
            headers.put("range", "bytes=" + offset + "-");
            down(owner, url, headers, file, listener, opt);
        } else {
            // Without resume, any earlier file is removed first so none of its content remains.
            FileUtils.deleteFile(file.getPath());
            down(owner, url, headers, file, listener, opt);
        }
    }

    private void down(LifecycleOwner owner, String url, Map<String, Object> headers, File file,
                      HttpResponseListener<File> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }
        IRequest request = HttpManager.getInstance()
                .download(file, listener)
                .setUrl(url)
                .addHeader(headers)
                .setCancelBindLife(opt.cancelbindLife)
                .showLoadingView(opt.showLoading)
                .setCancelable(opt.loadingCancelable)
                .setBreakpointDown(opt.isBreakpointDown);
        if (!opt.cancelbindLife && owner != null) {
            request.bindLifecycle(owner);
        }
        if (opt.loadingView != null) {
            request.setLoadingView(opt.loadingView);
        }

        // The same listener goes to both download() and request(), typed to receive a File.
        request.request(listener);
    }

    /**
     * Blocking: call.execute() runs the request on the calling thread. On Android's main thread,
     * network access throws NetworkOnMainThreadException.
     */
    protected File doSynDownload(String url, Map<String, Object> headers, File file) {
        // The old copy is deleted up front, so it is gone even when the download then fails.
        if (file.exists()) {
            FileUtils.deleteFile(file.getPath());
        }
        ApiService apiService = HttpManager.getInstance().getApiService();
        if (apiService != null) {
            Call<ResponseBody> call = apiService.synDownload(url, headers);
            try {
                // execute returns for any HTTP status. Only transport failures raise IOException,
                // which is logged and leads to a null result.
                Response<ResponseBody> response = call.execute();
                ResponseBody responseBody = response.body();
                // body is null for unsuccessful responses
                if(responseBody != null && FileUtils.writeFile(file, responseBody.byteStream())) {
                    return file;
                }
            } catch (IOException e) {
                LogUtils.e(e.getLocalizedMessage());
            }
        }

        // A null result covers a missing ApiService, an absent body, a failed write and an
        // IOException.
        return null;
    }
}
