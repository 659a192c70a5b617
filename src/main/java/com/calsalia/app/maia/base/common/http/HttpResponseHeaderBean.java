package com.calsalia.app.maia.base.common.http;

import java.util.Map;

/**
 * A response result that also carries the response headers.
 */
public class HttpResponseHeaderBean {

    private Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
