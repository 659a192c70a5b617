/*
 * Collects the settings for one HTTP call: URL, headers, parameter map, raw body, multipart parts,
 * loading-view options and lifecycle binding. The subclasses read these when they build and
 * subscribe the call. Each setter changes one field and returns this, so calls can be chained
 * before request is invoked. setRequestParams and setRequestBody refuse to run once the other kind
 * of input is present. autoDisposable gives subclasses a converter that ends a subscription at the
 * owner's ON_DESTROY.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BaseRequest implements IRequest {

    /**
     * Used by subclasses as the content type when Gson turns the parameter map into a request
     * body.
     */
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    protected LifecycleOwner owner;//使用方的容器
    protected Context ctx;//上下文
    protected ApiService mApiService;//接口api的interface
    protected String mUrl;//接口地址
    /**
     * Created up front so addHeader can put into it without a null check; subclasses pass it to
     * every ApiService call and look for request_tag in it.
     */
    protected Map<String, Object> mHeaders = new HashMap<>();//头部参数
    protected List<MultipartBody.Part> mMultipartBodyParts = new ArrayList<>();//以表单的形式提交的参数
    /**
     * Left null here on purpose; in the POST and DELETE subclasses a null map and an empty map
     * pick different ApiService calls.
     */
    protected Map<String, Object> mParams;//请求参数
    protected RequestBody mRequestBody;//请求参数，RequestBody形式提交
    protected boolean mShowDefaultLoading = true;//是否显示加载进度
    protected boolean mCancelable = false;//加载进度是否可以取消加载
    protected View mLoadingView = null;//加载界面的view
    /**
     * Read only when the map is non-empty and no RequestBody is set; when false the map goes to
     * ApiService as a map instead of a JSON body.
     */
    protected boolean mRequestParamsFormatJson = true;//传递的请求参数是否以json方式传递(在只有params参数的情况下才有用)
    /**
     * When true, request(Type) no longer needs bindLifecycle, and subclasses subscribe without the
     * owner or loading options.
     */
    protected boolean mCancelBindLife = false;//是否取消容器生命周期的绑定
    protected boolean mBreakpointDown = false;//是否支持断点下载

    public BaseRequest(Context context, ApiService apiService) {
        this.ctx = context;
        this.mApiService = apiService;
        new TypeToken<Map<String, String>>() {
        }.getType();


        RequestTag tag = null;
        //请求头中有request_tag时以其值创建请求tag
        tag = RequestTag.empty();
        if (mHeaders != null && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
    }

    @Override
    public IRequest bindLifecycle(LifecycleOwner owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public IRequest setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    @Override
    public IRequest setCancelBindLife(boolean mCancelBindLife) {
        this.mCancelBindLife = mCancelBindLife;
        return this;
    }

    @Override
    public IRequest setBreakpointDown(boolean mBreakpointDown) {
        this.mBreakpointDown = mBreakpointDown;
        return this;
    }

    @Override
    public IRequest addHeader(Map<String, Object> headers) {
        if (null == headers || headers.isEmpty()) {
            return this;
        }

        // Copies entries one by one, so a key already present takes the new value while other
        // existing headers stay.
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            if (entry == null) {
                continue;
            }
            mHeaders.put(entry.getKey(), entry.getValue());
        }

        return this;
    }

    @Override
    public IRequest addHeader(String key, Object value) {
        mHeaders.put(key, value);
        return this;
    }

    @Override
    public IRequest setRequestParams(Map<String, Object> params) {
        // A body set earlier wins over any map in the subclasses, so setting a map after a body is
        // rejected here.
        if (mRequestBody != null) {
            throw new IllegalArgumentException("已通过RequestBody方式设置了请求参数");
        }
        this.mParams = params;
        return this;
    }

    @Override
    public IRequest setParamsTypeJson(boolean flag) {
        this.mRequestParamsFormatJson = flag;
        return this;
    }

    @Override
    public IRequest addRequestParam(String key, Object value) {
        // The first added parameter turns a null map into a one-entry map, which moves POST and
        // DELETE out of their no-parameter case.
        if (null == mParams) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
        return this;
    }

    @Override
    public IRequest setRequestBody(RequestBody body) {
        // Together the two checks allow a body only while no parts are added and the map is null
        // or empty; for example, a map holding one entry and no parts throws here.
        if (mParams != null && mParams.size() > 0 && mMultipartBodyParts.size() == 0) {
            throw new IllegalArgumentException("已通过form表单方式设置了请求参数");
        }
        if (mMultipartBodyParts.size() > 0) {
            throw new IllegalArgumentException("已通过MultipartBody方式添加了上传的文件，不能同时使用RequestBody方式添加上传文件");
        }
        this.mRequestBody = body;
        return this;
    }

    @Override
    public IRequest setFormDataParts(List<MultipartBody.Part> parts) {
        // Replaces any earlier parts, unlike addFormDataPart, which appends.
        mMultipartBodyParts.clear();
        mMultipartBodyParts.addAll(parts);
        return this;
    }

    @Override
    public IRequest addFormDataPart(MultipartBody.Part part) {
        mMultipartBodyParts.add(part);
        return this;
    }

    @Override
    public IRequest addFormDataPart(List<MultipartBody.Part> parts) {
        mMultipartBodyParts.addAll(parts);
        return this;
    }

    @Override
    public IRequest showLoadingView(boolean flag) {
        this.mShowDefaultLoading = flag;
        return this;
    }

    @Override
    public IRequest setCancelable(boolean flag) {
        this.mCancelable = flag;
        return this;
    }


    @Override
    public IRequest setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
        return this;
    }

    @Override
    public abstract <T> void request(HttpResponseListener<T> listener);

    @Override
    public abstract <T> Observable<T> request(Type genericType) throws IllegalArgumentException;


    /**
     * The scope provider ends the subscription when the supplier reaches ON_DESTROY, so the
     * callback never runs after the owner is gone.
     */
    protected <T> AutoDisposeConverter<T> autoDisposable(LifecycleOwner supplier) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(supplier, Lifecycle.Event.ON_DESTROY));
    }
}
