/*
 * Intercepts each web view resource request, asking BridgeUtil for a replacement response built
 * from the context, URI and file-scheme flag, and logging the request on one line. Instances come
 * only from create(), because the constructor is private. Returning null lets the web view load
 * the resource itself.
 */
package com.calsalia.app.maia.webkit.interceptor.webkit;

import android.os.Build;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.common.webkit.WebResourceContext;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

public class WebResourceInterceptor implements RequestInterceptor {

    private WebResourceInterceptor() {

    }

    @Override
    public WebResourceResponse process(WebResourceContext context) {
        // The lookup runs before logging, so the request is logged whether or not a replacement
        // was found.
        WebResourceResponse response = BridgeUtil.getInterceptWebResourceResponse(context.getContext(), context.getUri(), context.isFileScheme());
        StringBuilder builder = new StringBuilder();
        builder.append("WebResourceRequest");
        // The redirect flag is logged only on Android N (API 24) and later, where
        // WebResourceRequest exposes it; older devices get a line without that field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.append("|" + context.isRedirect());
        }
        builder.append("|").append(context.getUri());
        builder.append("|").append(context.getMethod());
        // Headers are serialized with fastjson so the whole map fits in the same pipe-separated
        // log line.
        builder.append("|").append(JSON.toJSONString(context.getHeaders()));
        LogUtils.d(builder.toString());
        if (response != null) {
            return response;
        }
        return null;
    }

    public static WebResourceInterceptor create() {
        return new WebResourceInterceptor();
    }

}
