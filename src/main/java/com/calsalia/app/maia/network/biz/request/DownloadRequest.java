/*
 * Downloads a URL into a given File, reporting byte progress to an HttpProgressListener and the
 * File to an HttpResponseListener. request(Type) returns the ProgressResponseBody stream,
 * transformed with the context and progress listener. request(listener) maps each body through
 * doWriteFile, moves to the Android main thread and subscribes bound or unbound like the other
 * requests. doWriteFile appends to the file for a range response when breakpoint download is on,
 * or deletes and rewrites it for a normal response.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class DownloadRequest extends BaseRequest {

    private HttpProgressListener progressListener;//下载流程的进度监听
    /**
     * The mapper returns this object even when doWriteFile wrote nothing, so the listener gets the
     * File in both cases.
     */
    private File saveFile;//保存下载文件的文件对象

    public DownloadRequest(Context context, ApiService apiService, File saveFile, HttpProgressListener progressListener) {
        super(context, apiService);
        this.progressListener = progressListener;
        this.saveFile = saveFile;
        mParams = new HashMap<>();
    }

    @Override
    public Observable<ProgressResponseBody> request(Type genericType) throws IllegalArgumentException {
        if (null == mUrl) {
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }

        // Uses the transformerDown overload taking the context and progress listener, not one
        // keyed on a response type.
        return mApiService.download(mUrl, mHeaders).compose(RequestTransformerUtils.transformerDown(ctx, progressListener));
    }

    @Override
    public <T> void request(HttpResponseListener<T> listener) {
        //请求头中有request_tag时以其值创建请求tag
        RequestTag tag = null;
        tag = RequestTag.empty();
        if (mHeaders != null && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        Type type = GenericTypeUtils.getFirstGenericType(listener);

        Observable<ProgressResponseBody> observable = request(type);
        // The write happens inside map, before observeOn, so it runs on the upstream emission
        // thread; only the resulting File is delivered on the main thread.
        Function<ProgressResponseBody, File> mapper = new Function<ProgressResponseBody, File>() {
            @Override
            public File apply(ProgressResponseBody progressResponseBody) throws Exception {
                doWriteFile(progressResponseBody);
                return saveFile;
            }
        };
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage());
                }
            }).map(mapper).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnbindResponseObserver(tag, listener));
        } else {
            AutoDisposeConverter<File> autoDisposeConverter = autoDisposable(owner);
            Observable<File> tObservable = observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable.getMessage(), throwable);
                }
            }).map(mapper).observeOn(AndroidSchedulers.mainThread());

            tObservable.as(autoDisposeConverter)
                    .subscribe(new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable, tag, listener));
        }
    }

    private void doWriteFile(ProgressResponseBody responseBody) {
        // Logs and returns without touching the file.
        if (responseBody == null) {
            LogUtils.d("responseBody为空");
            return;
        }
        LogUtils.d(saveFile.getPath() + "|" + FileUtils.getFileSize(saveFile.getPath()) + "|" + responseBody.contentLength());
        // A range response with breakpoint download off falls to the next check; if it is not a
        // normal response either, nothing is written and the file stays as it was.
        if (mBreakpointDown && responseBody.isRangeResponse()) {//开启了断点下载，并且是断点下载的响应
            //如果是断点下载，则直接在已有的文件后面追加写入内容
            FileUtils.writeFileSeek(saveFile, responseBody.byteStream(), responseBody.contentLength());
        } else if (responseBody.isNormalResponse()) {
            //如果未开启断点下载或者不是断点下载的响应，则将已有文件删除，在重新写入
            if (saveFile.exists()) {
                FileUtils.deleteFile(saveFile.getPath());
            }
            FileUtils.writeFile(saveFile, responseBody.byteStream());
        }
    }
}
