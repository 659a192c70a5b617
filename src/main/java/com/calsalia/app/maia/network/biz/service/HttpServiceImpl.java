/*
 * Implements the HTTP service as a dispatch layer. Each get, post, delete, put, upload and
 * download overload fills in what its caller left out and forwards to the one full-signature
 * method for its verb. That method passes the request to the matching do-method inherited from
 * HttpServiceBase. A missing header or parameter map becomes a new empty HashMap, a missing owner
 * becomes null, and missing options become a default HttpOpt. The class declares no fields: the
 * synchronous download returns its File directly, and cancel only posts a tag on the default
 * EventBus.
 */
package com.calsalia.app.maia.network.biz.service;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

/**
 * ARouter registers this class under the shared service path, so other modules obtain it by that
 * path rather than by naming the class.
 */
@Route(path = BaseConstant.ServicePath.SERVICE_HTTP)
public class HttpServiceImpl extends HttpServiceBase implements HttpService {

    @Override
    public void init(Context context) {
        // This only logs. No request path in this class reads anything set here, so the other
        // methods behave the same whether or not it has run.
        LogUtils.d("init");
    }

    /**
     * Overloads that take a LifecycleOwner default to HttpOpt.create(). Owner-less get, post,
     * delete, put, upload and download default to HttpOpt.createUnbind() instead.
     */
    @Override
    public <T> void get(final LifecycleOwner lifecycleOwner, final String url, Map<String, Object> params,
                        HttpResponseListener<T> listener) {
        get(lifecycleOwner, url, params, listener, HttpOpt.create());
    }

    /**
     * This form lets an owner-bound caller supply headers while still getting the default
     * HttpOpt.create() options.
     */
    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                        Map<String, Object> params, HttpResponseListener<T> listener) {
        get(lifecycleOwner, url, headers, params, listener, HttpOpt.create());
    }

    /**
     * The caller picks the options but gives no headers, so a new empty HashMap fills the headers
     * slot. Each request gets its own map, never one shared between calls.
     */
    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                        HttpResponseListener<T> listener, HttpOpt opt) {
        get(lifecycleOwner, url, new HashMap<String, Object>(), params, listener, opt);
    }

    @Override
    public <T> void get(String url, Map<String, Object> headers, Map<String, Object> params,
                        HttpResponseListener<T> listener) {
        get(url, headers, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> listener) {
        get(url, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        get(url, new HashMap<String, Object>(), params, listener, opt);
    }

    /**
     * Every owner-less GET ends here and forwards null as the LifecycleOwner into the full form
     * below.
     */
    @Override
    public <T> void get(String url, Map<String, Object> headers, Map<String, Object> params,
                        HttpResponseListener<T> listener, HttpOpt opt) {
        get(null, url, headers, params, listener, opt);
    }

    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params,
                        HttpResponseListener<T> listener, HttpOpt opt) {
        // This is the single exit for all eight GET overloads, so any change to how GET requests
        // are sent belongs in doGet, not in the overloads above.
        doGet(lifecycleOwner, url, headers, params, listener, opt);
    }

    @Override
    public <T> void post(final LifecycleOwner lifecycleOwner, final String url, Map<String, Object> params,
                         HttpResponseListener<T> listener) {
        post(lifecycleOwner, url, params, listener, HttpOpt.create());
    }

    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                         Map<String, Object> params, HttpResponseListener<T> listener) {
        post(lifecycleOwner, url, headers, params, listener, HttpOpt.create());
    }

    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                         HttpResponseListener<T> listener, HttpOpt opt) {
        // This mirrors the GET form: an empty headers map is created per call before the full POST
        // form is reached.
        post(lifecycleOwner, url, new HashMap<String, Object>(), params, listener, opt);
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> listener) {
        post(url, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void post(String url, Map<String, Object> headers, Map<String, Object> params,
                         HttpResponseListener<T> listener) {
        post(url, headers, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        post(url, new HashMap<String, Object>(), params, listener, opt);
    }

    @Override
    public <T> void post(String url, Map<String, Object> headers, Map<String, Object> params,
                         HttpResponseListener<T> listener, HttpOpt opt) {
        // Owner-less POSTs converge here with a null owner, after createUnbind() has been chosen
        // one step earlier when the caller gave no options.
        post(null, url, headers, params, listener, opt);
    }

    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                         Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        // This is the only place any POST overload reaches doPost.
        doPost(lifecycleOwner, url, headers, params, listener, opt);
    }

    /**
     * DELETE has no owner-bound overload that takes options without headers. This one adds an
     * empty headers map, and the next form then adds HttpOpt.create(), so it takes two hops to
     * reach the full form.
     */
    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                           HttpResponseListener<T> listener) {
        delete(lifecycleOwner, url, new HashMap<String, Object>(), params, listener);
    }

    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                           Map<String, Object> params, HttpResponseListener<T> listener) {
        delete(lifecycleOwner, url, headers, params, listener, HttpOpt.create());
    }

    @Override
    public <T> void delete(String url, Map<String, Object> params, HttpResponseListener<T> listener) {
        // This fills only the headers slot. createUnbind() is added one call later by the
        // four-argument form.
        delete(url, new HashMap<String, Object>(), params, listener);
    }

    @Override
    public <T> void delete(String url, Map<String, Object> headers, Map<String, Object> params,
                           HttpResponseListener<T> listener) {
        delete(url, headers, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void delete(String url, Map<String, Object> headers, Map<String, Object> params,
                           HttpResponseListener<T> listener, HttpOpt opt) {
        delete(null, url, headers, params, listener, opt);
    }

    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                           Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        // Every DELETE, with or without an owner, reaches doDelete only through this method.
        doDelete(lifecycleOwner, url, headers, params, listener, opt);
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> listener) {
        // PUT follows the DELETE pattern: first headers, then options, each filled in a separate
        // hop.
        put(lifecycleOwner, url, new HashMap<String, Object>(), params, listener);
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener) {
        put(lifecycleOwner, url, headers, params, listener, HttpOpt.create());
    }

    @Override
    public <T> void put(String url, Map<String, Object> params, HttpResponseListener<T> listener) {
        put(url, new HashMap<String, Object>(), params, listener);
    }

    @Override
    public <T> void put(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener) {
        put(url, headers, params, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void put(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        put(null, url, headers, params, listener, opt);
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        // This is the single exit to doPut for all PUT overloads.
        doPut(lifecycleOwner, url, headers, params, listener, opt);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        // A parts-only upload makes two hops. This call puts an empty map in the params slot, and
        // the next overload adds a second empty map for headers, so doUpload receives two empty
        // maps plus the parts list.
        upload(lifecycleOwner, url, new HashMap<String, Object>(), parts, listener);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        // Here the new empty map goes into the headers slot, ahead of the caller's params.
        upload(lifecycleOwner, url, new HashMap<String, Object>(), params, parts, listener);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        upload(lifecycleOwner, url, headers, params, parts, listener, HttpOpt.create());
    }

    @Override
    public <T> void upload(String url, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        upload(url, new HashMap<String, Object>(), parts, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        upload(url, new HashMap<String, Object>(), params, parts, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener) {
        upload(url, headers, params, parts, listener, HttpOpt.createUnbind());
    }

    @Override
    public <T> void upload(String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener, HttpOpt opt) {
        // The owner-less upload path converges here with a null owner and the caller's options.
        upload(null, url, headers, params, parts, listener, opt);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> listener, HttpOpt opt) {
        // The multipart parts list is passed through untouched. Only headers, params, owner and
        // options are filled in on the way here.
        doUpload(lifecycleOwner, url, headers, params, parts, listener, opt);
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> listener) {
        download(lifecycleOwner, url, file, listener, HttpOpt.create());
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> listener, HttpOpt opt) {
        // Download overloads take no headers at all, so the added empty map fills the params slot
        // and doDownload receives only params.
        download(lifecycleOwner, url, new HashMap<String, Object>(), file, listener, opt);
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, File file,
                         HttpResponseListener<File> listener) {
        // When params are given without options, the owner-bound default HttpOpt.create() is added
        // here.
        download(lifecycleOwner, url, params, file, listener, HttpOpt.create());
    }

    @Override
    public void download(String url, File file, HttpResponseListener<File> listener) {
        download(url, file, listener, HttpOpt.createUnbind());
    }

    @Override
    public void download(String url, Map<String, Object> params, File file, HttpResponseListener<File> listener) {
        download(url, params, file, listener, HttpOpt.createUnbind());
    }

    @Override
    public void download(String url, File file, HttpResponseListener<File> listener, HttpOpt opt) {
        download(url, new HashMap<String, Object>(), file, listener, opt);
    }

    @Override
    public void download(String url, Map<String, Object> params, File file, HttpResponseListener<File> listener, HttpOpt opt) {
        // Owner-less downloads reach the full form with a null owner.
        download(null, url, params, file, listener, opt);
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, File file,
                          HttpResponseListener<File> listener, HttpOpt opt) {
        // This is the single exit to doDownload. The listener is typed to File, so a successful
        // result is the file the caller passed in or whatever doDownload delivers.
        doDownload(lifecycleOwner, url, params, file, listener, opt);
    }

    @Override
    public File synDownload(String url, File file) {
        // This returns its File directly instead of through a listener, and takes neither owner
        // nor HttpOpt. This overload only supplies an empty params map.
        return synDownload(url, new HashMap<String, Object>(), file);
    }

    @Override
    public File synDownload(String url, Map<String, Object> params, File file) {
        return doSynDownload(url, params, file);
    }

    @Override
    public void cancel(String tag) {
        // Nothing is cancelled in this method: the tag is wrapped by RequestTag.create and posted
        // to the default EventBus. Whether a request stops depends on subscribers that compare
        // against that tag; this class keeps no list of running requests.
        EventBus.getDefault().post(RequestTag.create(tag));
    }
}
