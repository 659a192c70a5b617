/*
 * Immutable bundle of the inputs for one WebView resource request. It records the context, view,
 * URI, method, headers, redirect flag and file-scheme flag, which request interceptors then read.
 */
package com.calsalia.app.maia.base.common.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Map;

/**
 * 用于承载一次WebView请求的上下文,贯彻本次请求的始终
 */
public class WebResourceContext {

    private Context context;
    private boolean isRedirect;
    private boolean isFileScheme;

    private WebView view;
    private Uri uri;
    private String method;
    private Map<String, String> headers;


    /**
     * Private, so the only way to build one is the createPostcard factory, and the fields cannot
     * be changed after construction.
     */
    private WebResourceContext(Context context, WebView view, Uri uri, String method, Map<String, String> headers,
                               boolean isRedirect, boolean isFileScheme) {
        this.context = context;
        this.view = view;
        this.uri = uri;
        this.method = method;
        this.headers = headers;
        this.isRedirect = isRedirect;
        this.isFileScheme = isFileScheme;
    }


    public Context getContext() {
        return this.context;
    }


    public WebView getView() {
        return view;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the same map reference passed to createPostcard. Because no copy is made, changes to
     * the map are seen by every holder of this context.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public boolean isFileScheme() {
        return isFileScheme;
    }

    /**
     * Static factory whose parameters follow the constructor's order, with the two booleans last:
     * isRedirect first, then isFileScheme.
     */
    public static WebResourceContext createPostcard(Context context, WebView view, Uri uri, String method, Map<String,
            String> headers, boolean isRedirect, boolean isFileScheme) {
        return new WebResourceContext(context, view, uri, method, headers, isRedirect, isFileScheme);
    }
}
