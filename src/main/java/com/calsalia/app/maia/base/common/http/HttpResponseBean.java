package com.calsalia.app.maia.base.common.http;

/**
 * The raw response body with the response headers.
 */
public class HttpResponseBean extends HttpResponseHeaderBean {

    private String body;

    public static HttpResponseBean create(String body) {
        HttpResponseBean bean = new HttpResponseBean();
        bean.body = body;
        return bean;
    }

    public String getBody() {
        return body;
    }
}
