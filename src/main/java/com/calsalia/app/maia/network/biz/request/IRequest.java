package com.calsalia.app.maia.network.biz.request;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Fluent builder for one HTTP call. The implementations here throw IllegalArgumentException from
 * request when no url is set, or when no LifecycleOwner is bound and setCancelBindLife was not set
 * to true. The JSON flag and setRequestBody only change what POST and DELETE send. GET always
 * sends params as a map, and a download sends only headers.
 */
public interface IRequest {

    /**
     * 绑定生命周期，如果绑定了生命周期，则在生命周期容器onDestroy时候会自动将其请求取消
     *
     * @param owner 生命周期容器
     * @return 当前请求
     */
    IRequest bindLifecycle(LifecycleOwner owner);


    /**
     * Must be called before request. There is no default address, and a null url makes request
     * throw.
     */
    IRequest setUrl(String url);
    /**
     * 设置取消请求生命周期绑定
     *
     * @param cancel 默认值false，即默认会进行请求生命周期绑定，true:取消绑定。
     * @return 当前请求
     */
    IRequest setCancelBindLife(boolean cancel);

    /**
     * 设置是否断点下载
     *
     * @param breakpointDown 默认值为false,即不进行断点下载处理
     * @return 当前请求
     */
    IRequest setBreakpointDown(boolean breakpointDown);

    /**
     * 添加请求头信息
     *
     * @param headers 需要添加的请求头
     * @return 当前请求
     */
    IRequest addHeader(Map<String, Object> headers);

    /**
     * 添加请求头信息
     *
     * @param headerName  请求头的name
     * @param headerValue 请求头的value
     * @return 当前请求
     */
    IRequest addHeader(String headerName, Object headerValue);

    /**
     * 设置请求参数
     *
     * @param params 需要添加的请求参数
     * @return 当前请求
     */
    IRequest setRequestParams(Map<String, Object> params);

    /**
     * 设置是否将参数以json进行传输，默认以json进行传输，
     * 在有自定义requestBody时，该配置无效
     *
     * @return 当前请求
     */
    IRequest setParamsTypeJson(boolean flag);

    /**
     * 添加请求参数
     *
     * @param paramName  需要添加的请求参数的key
     * @param paramValue 需要添加的请求参数的value
     * @return 当前请求
     */
    IRequest addRequestParam(String paramName, Object paramValue);

    /**
     * 设置请求体
     *
     * @param requestBody request请求体
     * @return 当前请求
     */
    IRequest setRequestBody(RequestBody requestBody);

    /**
     * 设置上传文件的列表，以Multipart表单的形式提交
     *
     * @param bodyParts 上传的文件列表
     * @return 当前请求
     */
    IRequest setFormDataParts(List<MultipartBody.Part> bodyParts);

    /**
     * 添加上传的文件信息
     *
     * @param formData 需要添加上传的文件信息
     * @return 当前请求
     */
    IRequest addFormDataPart(MultipartBody.Part formData);

    /**
     * 添加上传的文件列表
     *
     * @param formDatas 需要添加的上传文件列表
     * @return 当前请求
     */
    IRequest addFormDataPart(List<MultipartBody.Part> formDatas);

    /**
     * 设置是否展示正在加载的loading
     *
     * @param flag true:显示加载等待 false：不显示等待效果
     * @return 当前请求
     */
    IRequest showLoadingView(boolean flag);

    /**
     * 设置正在加载的loading是否可以点击取消请求
     *
     * @param flag true:可取消 false：不可以取消
     * @return 当前请求
     */
    IRequest setCancelable(boolean flag);

    /**
     * 设置加载界面的view
     *
     * @param loadingView 加载界面view对象
     * @return 当前请求
     */
    IRequest setLoadingView(View loadingView);

    /**
     * 请求接口，以回调的形式获取接口数据
     *
     * @param <T> 接口数据类型
     */
     <T> void request(HttpResponseListener<T> listener);

    /**
     * 请求接口，以Observable可监听对象形成获取接口数据
     *
     * @param <T> 接口数据类型
     */
     <T> Observable<T> request(Type type) throws IllegalArgumentException;
}
