package com.calsalia.app.maia.base.biz.service;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * HTTP服务
 */
public interface HttpService extends IProvider {

    /**
     * POST 请求，无 header
     */
    public <T> void post(String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * POST 请求，无 header
     */
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * POST 请求，有 header
     */
    public <T> void post(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * POST 请求，有 header
     */
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * POST 请求，无 header
     */
    public <T> void post(String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * POST 请求，无 header
     */
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * POST 请求，有 header
     */
    public <T> void post(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * POST 请求，有 header
     */
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * DELETE 请求，无 header
     */
    public <T> void delete(String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * DELETE 请求，无 header
     */
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * DELETE 请求，有 header
     */
    public <T> void delete(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * DELETE 请求，有 header
     */
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * DELETE 请求，有 header
     */
    public <T> void delete(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * DELETE 请求，有 header
     */
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * GET 请求，无 header
     */
    public <T> void get(String url, Map<String, Object> pathMap, HttpResponseListener<T> listener);

    /**
     * GET 请求，无 header
     */
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> pathMap, HttpResponseListener<T> listener);

    /**
     * GET 请求，有 header
     */
    public <T> void get(String url, Map<String, Object> headerMap, Map<String, Object> pathMap, HttpResponseListener<T> listener);

    /**
     * GET 请求，有 header
     */
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> pathMap, HttpResponseListener<T> listener);

    /**
     * GET 请求，无 header
     */
    public <T> void get(String url, Map<String, Object> pathMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * GET 请求，无 header
     */
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> pathMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * GET 请求，有 header
     */
    public <T> void get(String url, Map<String, Object> headerMap, Map<String, Object> pathMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * GET 请求，有 header
     */
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> pathMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * PUT 请求，无 header
     */
    public <T> void put(String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * PUT 请求，无 header
     */
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * PUT 请求，有 header
     */
    public <T> void put(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * PUT 请求，有 header
     */
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener);

    /**
     * PUT 请求，有 header
     */
    public <T> void put(String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * PUT 请求，有 header
     */
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> jsonMap, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * 同步下载，无 header，阻塞式方法，慎用
     */
    public File synDownload(String url, File file);

    /**
     * 同步下载，无 header，阻塞式方法，慎用
     */
    public File synDownload(String url, Map<String, Object> pathMap, File file);

    /**
     * 异步下载，无 header
     */
    public void download(String url, File file, HttpResponseListener<File> listener);

    /**
     * 异步下载，无 header
     */
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> listener);

    /**
     * 异步下载，有 header
     */
    public void download(String url, Map<String, Object> pathMap, File file, HttpResponseListener<File> listener);

    /**
     * 异步下载，有 header
     */
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> pathMap, File file, HttpResponseListener<File> listener);

    /**
     * 异步下载，无 header
     */
    public void download(String url, File file, HttpResponseListener<File> listener, HttpOpt opt);

    /**
     * 异步下载，无 header
     */
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> listener, HttpOpt opt);

    /**
     * 异步下载，有 header
     */
    public void download(String url, Map<String, Object> pathMap, File file, HttpResponseListener<File> listener, HttpOpt opt);

    /**
     * 异步下载，有 header
     */
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> pathMap, File file, HttpResponseListener<File> listener, HttpOpt opt);

    /**
     * 异步上传，无 header
     */
    public <T> void upload(String url, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，无 header
     */
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(String url, Map<String, Object> headerMap, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(String url, Map<String, Object> headerMap, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener, HttpOpt opt);

    /**
     * 异步上传，有 header
     */
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headerMap, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener, HttpOpt opt);


    /**
     * cancel - 取消请求.
     *
     * @param url
     */
    public void cancel(String url);


}
