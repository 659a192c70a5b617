/*
 * Assembles an OkHttpClient from an HttpConfig in a fixed order, and that order decides the
 * interceptor chain. The parameter-injecting interceptor comes first, then the configured
 * application interceptors, then a timeout interceptor. The logger and the configured network
 * interceptors run closer to the network. Timeouts, cache and TLS socket setup also come from the
 * config, and the builder is finally handed to NBSOkHttp3Instrumentation.builderInit to produce
 * the client.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;
import android.os.Environment;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpLogLevel;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.interceptor.TimeoutInterceptor;
import com.calsalia.app.maia.network.common.config.NetworkConfig;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Client {

    /**
     * Keeps the application context rather than the one passed in, so an Activity given to the
     * constructor is not held by the client.
     */
    private Context mContext;

    public Client(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * OkHttp runs interceptors in the order they are added. Injected headers, URL and body
     * parameters are therefore present before the configured and timeout interceptors see a
     * request. The logger is added ahead of the configured network interceptors, so it sees
     * requests before them and responses after them.
     */
    public OkHttpClient createDefaultOkHttpClient(HttpConfig config) {
        //1. 获取参数
        boolean cacheEnable = config.cacheEnable;
        boolean loggerEnable = config.loggerEnable;
        boolean isSSLVerityEnable = config.isSSLVerityEnable;
        HttpLogLevel logLevel = config.logLevel;
        Map<String, String> headerParams = config.headerParams;
        Map<String, String> urlParams = config.urlParams;
        Map<String, String> bodyParams = config.bodyParams;
        List<Interceptor> interceptorList = config.interceptors;
        List<Interceptor> netWorkInterceptorList = config.networkInterceptors;


        //2. 创建OkHttpClient
        OkHttpClient.Builder builder = getOkHttpBuilder(config.timeoutCall,
                config.timeoutConnect, config.timeoutRead, config.timeoutWrite);

        //3. 添加缓存数据
        addCache(builder, cacheEnable);

        //4. 设置默认参数
        injectParams(builder, headerParams, urlParams, bodyParams);

        //5. 添加自定义拦截器
        addInterceptors(builder, interceptorList);

        //6. 设置日志拦截器
        addLogInterceptors(builder, loggerEnable, logLevel);

        //7. 设置自定义拦截器
        addNetworkInterceptors(builder, netWorkInterceptorList);

        //8. 添加超时拦截器
        addTimeoutInterceptor(builder);

        //9. 设置SSL效验
        addSSLVerifier(builder, isSSLVerityEnable);

        //10. 返回client
        return !(builder instanceof OkHttpClient.Builder)?builder.build(): NBSOkHttp3Instrumentation.builderInit(builder);
    }

    /**
     * When the flag is false, installs a socket factory built on the platform's default X509 trust
     * manager plus the platform default hostname verifier. When the flag is true, OkHttp's own
     * defaults stay. Any exception while building these is only logged, which leaves the defaults
     * in place.
     */
    private void addSSLVerifier(OkHttpClient.Builder builder, boolean isSSLVerityEnable) {
        if (!isSSLVerityEnable) {
            try {
                X509TrustManager trustManager = getTrustManager();
                builder.sslSocketFactory(getSSLSocketFactory(trustManager), trustManager);
                builder.hostnameVerifier(getHostnameVerifier());
            } catch (Exception e) {
                LogUtils.i(e.getMessage());
            }
        }
    }

    private void addCache(OkHttpClient.Builder builder, boolean cacheEnable) {
        if (cacheEnable) {
            Cache cache = createCache(createDefaultCacheFile(mContext), NetworkConfig.CACHE_SIZE);
            builder.cache(cache);
        }
    }

    private void injectParams(OkHttpClient.Builder builder, Map<String, String> headerParams, Map<String, String> urlParams, Map<String, String> bodyParams) {
        // 设置默认参数
        InjectParamsInterceptor.Builder injectBuilder = new InjectParamsInterceptor.Builder();
        if (headerParams != null && !headerParams.isEmpty()) {
            injectBuilder.addParamsMapToHeader(headerParams);
        }
        if (urlParams != null && !urlParams.isEmpty()) {
            injectBuilder.addUrlParamsMapToUrl(urlParams);
        }
        if (bodyParams != null && !bodyParams.isEmpty()) {
            injectBuilder.addParamsMapToBody(bodyParams);
        }
        // The interceptor is added even when all three maps are null or empty; in that case it
        // forwards an equivalent request.
        builder.addInterceptor(injectBuilder.build());
    }

    private void addInterceptors(OkHttpClient.Builder builder, List<Interceptor> interceptorList) {
        if (interceptorList == null || interceptorList.isEmpty()) {
            return;
        }

        for (Interceptor interceptor : interceptorList) {
            builder.addInterceptor(interceptor);
        }
    }

    private void addTimeoutInterceptor(OkHttpClient.Builder builder) {
        builder.addInterceptor(new TimeoutInterceptor());
    }

    private void addLogInterceptors(OkHttpClient.Builder builder, boolean loggerEnable, HttpLogLevel logLevel) {
        // Added only when loggerEnable is true; output then depends on logLevel.
        if (loggerEnable) {
            builder.addNetworkInterceptor(creatHttpLogging(logLevel));
        }
    }

    private void addNetworkInterceptors(OkHttpClient.Builder builder, List<Interceptor> interceptorList) {
        if (interceptorList == null || interceptorList.isEmpty()) {
            return;
        }

        for (Interceptor interceptor : interceptorList) {
            builder.addNetworkInterceptor(interceptor);
        }
    }

    private HttpLoggingInterceptor creatHttpLogging(HttpLogLevel level) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // valueOf requires each HttpLogLevel constant name to match an
        // HttpLoggingInterceptor.Level name such as NONE, BASIC, HEADERS or BODY. Any other name
        // throws IllegalArgumentException while the client is built.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
        return httpLoggingInterceptor;
    }

    /**
     * All four timeouts are read as seconds, and OkHttp treats 0 as no timeout. The call timeout
     * spans the whole call, including redirects and retries.
     */
    private OkHttpClient.Builder getOkHttpBuilder(long timeoutCall, long timeoutConnect, long timeoutRead, long timeoutWrite) {
        return new OkHttpClient.Builder()
                .callTimeout(timeoutCall, TimeUnit.SECONDS)
                .connectTimeout(timeoutConnect, TimeUnit.SECONDS)
                .readTimeout(timeoutRead, TimeUnit.SECONDS)
                .writeTimeout(timeoutWrite, TimeUnit.SECONDS);
    }

    private Cache createCache(File cacheDir, Long cacheSize) {
        return new Cache(cacheDir, cacheSize);
    }

    private File createDefaultCacheFile(Context appContext) {
        File cacheFils;
        // With external storage mounted, the cache lives in <external root>/Android/data/<package
        // name>/cache. Otherwise it falls back to the app's internal cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
            cacheFils = new File(externalStorageDir, "Android/data/" + appContext.getPackageName() + "/cache");
        } else {
            cacheFils = appContext.getCacheDir();
        }
        return cacheFils;
    }


    private SSLSocketFactory getSSLSocketFactory(TrustManager manager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered; servers are checked
            // only with the given trust manager.
            sslContext.init(null, new TrustManager[]{manager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            // The first X509 manager found is returned, and if there is none,
            // IllegalStateException is thrown.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    private HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
