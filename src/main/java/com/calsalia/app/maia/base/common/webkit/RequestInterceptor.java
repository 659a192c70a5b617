package com.calsalia.app.maia.base.common.webkit;

import android.webkit.WebResourceResponse;

/**
 * 拦截器
 */
public interface RequestInterceptor {
    /**
     * 核心逻辑
     *
     * @param context 上下文
     */
    WebResourceResponse process(WebResourceContext context);
}
