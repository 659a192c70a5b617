/*
 * Adds fixed headers, raw header lines, query parameters and form fields to each request passing
 * through OkHttp. The Builder collects these four groups, and build hands them to the interceptor.
 * intercept applies them in order: header entries, then header lines, then query parameters, then
 * form fields appended to a form-encoded POST body. Three device-related header keys are dropped
 * for some hosts when the stored HttpConfig asks for it.
 */
package com.calsalia.app.maia.network.biz.core;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.network.common.config.HttpManagerConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 注入参数拦截器
 */
public class InjectParamsInterceptor implements Interceptor {


    public static final Charset UTF8 = Charset.forName("UTF-8");

    private Map<String, String> mUrlParamsMap;
    private Map<String, String> mPostParamsMap;
    private Map<String, String> mHeaderParamsMap;
    private List<String> mHeaderLinesList;


    private InjectParamsInterceptor(Map<String, String> urlParamsMap,
                                    Map<String, String> postParamsMap,
                                    Map<String, String> headerParamsMap,
                                    List<String> headerLinesList) {
        mUrlParamsMap = urlParamsMap;
        mPostParamsMap = postParamsMap;
        mHeaderParamsMap = headerParamsMap;
        mHeaderLinesList = headerLinesList;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        //获取到Builder
        Request.Builder requestBuilder = originalRequest.newBuilder();
        //将已有的请求头 组装成Builer来进行添加参数
        Headers.Builder headersBuilder = originalRequest.headers().newBuilder();
        // 检查是否为排除的链接
        String requestUrl = originalRequest.url().host();
        // Read on every request from the HttpConfig stored by
        // ApiServiceFactory.getDefaultApiService. It is true only when isCloseDeviceInfoForHeader
        // is set and the host is empty or not a key of CommonUtils.commonUrls. For example, with
        // the flag on and a host missing from that map, the three keys below are skipped.
        boolean isExcludeIllIps = HttpManagerConfig.getInstance().getHttpConfig().isCloseDeviceInfoForHeader &&
                (TextUtils.isEmpty(requestUrl) ||
                        !CommonUtils.commonUrls.containsKey(requestUrl));
        LogUtils.d(requestUrl+"::::"+isExcludeIllIps);
        //是否存在参数信息
        if (mHeaderParamsMap.size() > 0) {
            //遍历 然后组装，排除的链接不添加设备信息
            for (Map.Entry<String, String> entry : mHeaderParamsMap.entrySet()) {
                String key = entry.getKey();
                // The empty branch skips the entry. Other entries use add, so a header name the
                // request already has gains a second value instead of being replaced.
                if ((isExcludeIllIps)&&
                        (TextUtils.equals(key, "maiaOSVersion") ||
                        TextUtils.equals(key, "maiaBrand") ||
                        TextUtils.equals(key, "maiaModel"))){
                }else{
                    headersBuilder.add(key, entry.getValue());
                }
            }

            //重构
            requestBuilder.headers(headersBuilder.build());
        }

        // headersBuilder still holds the entries added above, so this rebuild keeps them.
        // Headers.Builder.add(line) splits each line at its first colon.
        if (!mHeaderLinesList.isEmpty()) {
            for (String line : mHeaderLinesList) {
                headersBuilder.add(line);
            }

            //重构
            requestBuilder.headers(headersBuilder.build());
        }

        if (mUrlParamsMap.size() > 0) {
            // The rebuilt request replaces originalRequest, so the body check below sees the
            // injected headers and URL.
            originalRequest = injectParamsIntoUrl(originalRequest.url().newBuilder(), requestBuilder, mUrlParamsMap);
        }

        // 如果PostParamsMap不为空，并且请求体为x-www-form-urlencoded
        if (mPostParamsMap.size() > 0 && canInjectIntoBody(originalRequest)) {
            //拼接Form 表单body
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mPostParamsMap.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
            // Example: an existing body a=1 plus an injected field k=v gives a=1&k=v. With no body
            // or an empty body, the ampersand is left out and only the injected fields are sent.
            FormBody formBody = formBodyBuilder.build();

            //拿到body
            String postBodyString = bodyToString(originalRequest.body());
            //将原先的body和 表单body拼装
            postBodyString += ((postBodyString.length() > 0) ? "&" : "") + bodyToString(formBody);

            //拿到最终的body数据
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postBodyString);


            // post replaces the builder's body; the method is already POST here.
            requestBuilder.post(body);
        }


        //重构RequestBuilder
        return chain.proceed(requestBuilder.build());
    }


    /**
     * 判断 只有post请求 且 请求头x-www-form-urlencoded格式才能添加内容
     *
     * @param request
     * @return
     */
    private boolean canInjectIntoBody(Request request) {
        if (request == null) {
            return false;
        }
        // 只支持post请求
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        // A POST with no body passes, so the injected fields become the whole body. A body without
        // a content type, or whose subtype is not x-www-form-urlencoded (JSON or multipart, for
        // example), is left alone.
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (mediaType == null) {
                return false;
            }
            // 请求体为默认的 x-www-form-urlencoded
            if (!TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将参数注入到url中
     *
     * @param httpUrl
     * @param requestBuilder
     * @param paramsMap
     * @return
     */
    private Request injectParamsIntoUrl(HttpUrl.Builder httpUrl,
                                        Request.Builder requestBuilder,
                                        Map<String, String> paramsMap) {


        // Returns the request built from requestBuilder with the new URL, so headers set earlier
        // on that builder carry over; an empty map yields null.
        if (paramsMap.size() > 0) {
            //组装参数
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
            //拿到Url
            requestBuilder.url(httpUrl.build());
            return requestBuilder.build();
        }

        return null;
    }

    /**
     * 将body转化为对应String
     *
     * @param request
     * @return
     */
    private static String bodyToString(final RequestBody request) {
        // Writes the body into an in-memory okio Buffer and decodes it as UTF-8. A null body or an
        // IOException while writing gives an empty string, and the buffer is closed in each case.
        Buffer buffer = null;
        try {
            buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
                return buffer.readUtf8();
            }
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            if (buffer != null) {
                buffer.close();
            }
        }


        return "";
    }

    /**
     * The maps are ArrayMaps, so a repeated key keeps only the last value. build passes these same
     * map and list objects to the interceptor, so later changes made through the Builder reach it
     * as well.
     */
    public static class Builder {
        private Map<String, String> urlParamsMap;
        private Map<String, String> postParamsMap;
        private Map<String, String> headerParamsMap;
        private List<String> headerLinesList;

        public Builder() {
            urlParamsMap = new ArrayMap<>();
            postParamsMap = new ArrayMap<>();
            headerParamsMap = new ArrayMap<>();
            headerLinesList = new ArrayList<>();
        }

        public Builder addParamToBody(String key, String value) {
            postParamsMap.put(key, value);
            return this;
        }

        public Builder addParamsMapToBody(Map<String, String> paramsMap) {
            postParamsMap.putAll(paramsMap);
            return this;
        }

        public Builder addParamToHeader(String key, String value) {
            headerParamsMap.put(key, value);
            return this;
        }

        public Builder addParamsMapToHeader(Map<String, String> paramsMap) {
            headerParamsMap.putAll(paramsMap);
            return this;
        }

        public Builder addLineToHeader(String headerLine) {
            // Only the presence of a colon is checked here; Headers.Builder.add does the real
            // split when the interceptor runs.
            int index = headerLine.indexOf(':');
            if (index == -1) {
                throw new IllegalArgumentException("Unexpected header: " + headerLine);
            }
            headerLinesList.add(headerLine);
            return this;
        }

        public Builder addLinesListToHeader(List<String> headerLinesList) {
            for (String headerLine : headerLinesList) {
                int index = headerLine.indexOf(':');
                if (index == -1) {
                    throw new IllegalArgumentException("Unexpected header: " + headerLine);
                }
                this.headerLinesList.add(headerLine);
            }
            return this;
        }

        public Builder addUrlParamToUrl(String key, String value) {
            urlParamsMap.put(key, value);
            return this;
        }

        public Builder addUrlParamsMapToUrl(Map<String, String> paramsMap) {
            urlParamsMap.putAll(paramsMap);
            return this;
        }

        public InjectParamsInterceptor build() {
            return new InjectParamsInterceptor(urlParamsMap, postParamsMap, headerParamsMap, headerLinesList);
        }

    }
}
