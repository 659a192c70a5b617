/*
 * Lets each request override OkHttp's connect, read and write timeouts through three request
 * headers that hold milliseconds. The overrides are applied to the chain before it proceeds.
 */
package com.calsalia.app.maia.network.biz.interceptor;

import com.calsalia.app.maia.core.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // -1 is the default handed to str2Int and means no override, so the client's own timeout
        // stays in force; a header value of "5000", for example, sets five seconds.
        int connectTimeout = StringUtils.str2Int(request.header("maiaConnectTimeout"), -1);
        if (connectTimeout != -1) {
            // withConnectTimeout returns a new chain, so the reassignment is needed for the later
            // with-calls and for proceed to see it.
            chain = chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        int readTimeout = StringUtils.str2Int(request.header("maiaReadTimeout"), -1);
        if (readTimeout != -1) {
            chain = chain.withReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        int writeTimeout = StringUtils.str2Int(request.header("maiaWriteTimeout"), -1);
        if (writeTimeout != -1) {
            chain = chain.withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        // Proceeds with the original request, so the timeout headers are still sent with it.
        return chain.proceed(request);
    }
}
