/*
 * Posts JSON bodies through one shared OkHttpClient held by a single process-wide instance, and
 * reports the outcome to an HttpCallListener on the Android main thread. Requests run
 * asynchronously via enqueue. OkHttp's callback thread reads the response, and each handled
 * outcome then goes through failed or post, which hand it to the main looper. The listener gets
 * either OnHttpSuccessful or OnHttpFailed, always followed by OnHttpComplete.
 */
package com.calreno.cashregistersdk.http;

import android.os.Handler;
import android.os.Looper;

import com.calreno.cashregistersdk.listener.HttpCallListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 描述：网络请求，回调在主线程
 */
public class HttpLauncher {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpLauncher ourInstance = new HttpLauncher();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Null means the url passed to postWithJsonBody is used unchanged. It is read when each
     * request is built, so a change affects only requests built afterwards.
     */
    private HttpUrl host;

    public static HttpLauncher getInstance() {
        return ourInstance;
    }

    private HttpLauncher() {
    }

    /**
     * Sends every request to this scheme, host and port (e.g. a local server), keeping the path;
     * null restores the SDK's own addresses.
     */
    public void setHost(String url) {
        // A url that HttpUrl.get cannot parse throws here before the assignment, so the previous
        // host stays in place.
        host = url == null ? null : HttpUrl.get(url);
    }

    public void postWithJsonBody(String url, String json, final HttpCallListener callback) {
        HttpUrl target = HttpUrl.get(url);
        if (host != null) {
            // Only scheme, host and port are replaced; path and query come from url, so a path
            // /pay/order is kept on the new server.
            target = target.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        }
        Request request = new Request.Builder().url(target).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        failed(callback, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read here on OkHttp's thread because string() does I/O and can
                    // throw; only the finished String goes to the main thread.
                    final String result = body.string();
                    post(() -> {
                        callback.OnHttpSuccessful(result);
                        callback.OnHttpComplete();
                    });
                } catch (IOException e) {
                    failed(callback, e);
                }
            }
        });
    }

    /**
     * Both network failures and bad statuses end here, so the listener sees the failure and then
     * completion, in that order, on the main thread.
     */
    private static void failed(final HttpCallListener callback, final Throwable tr) {
        post(() -> {
            callback.OnHttpFailed(tr);
            callback.OnHttpComplete();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
