/*
 * Holds the settings a caller fills in for building an HTTP client: Gson, base URL, shared
 * header/body/URL parameters, okhttp interceptors, Retrofit converter factories, cache and log
 * switches, timeouts, SSL checking and retry count. Instances come only from create(), which fills
 * timeouts and retries from NetworkConfig. The gson, baseUrl, parameter maps, interceptor lists
 * and converterList fields stay null until the caller sets them.
 */
package com.calsalia.app.maia.base.common.http;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import retrofit2.Converter;

public class HttpConfig {

    //构造之gson转换器
    public Gson gson;
    //基础URL  例如"https://www.baidu.com/"
    public String baseUrl;
    //请求头公共参数
    public Map<String, String> headerParams;
    //请求体公共参数
    public Map<String, String> bodyParams;
    //请求地址公共参数
    public Map<String, String> urlParams;
    //自定义拦截器们
    public List<Interceptor> interceptors;
    /**
     * Kept apart from interceptors; both hold okhttp3 Interceptor instances.
     */
    public List<Interceptor> networkInterceptors;
    //网络请求的是否需要缓存
    public boolean cacheEnable;
    //日志开关
    public boolean loggerEnable;
    /**
     * create() sets HEADERS while loggerEnable defaults to false.
     */
    public HttpLogLevel logLevel;
    //请求参数在header中是否关闭默认参数
    public boolean isCloseDeviceInfoForHeader;
    //call读写超时相关
    public long timeoutCall;
    /**
     * Seconds, per the NetworkConfig docs: create() gives connect 10, read 30, write 30 and call
     * 60.
     */
    public long timeoutConnect;
    public long timeoutRead;
    public long timeoutWrite;
    //是否对https进行证书校验
    public boolean isSSLVerityEnable;
    //重连的次数
    public int maxConnectRetryNum;
    //自定义变形器集合
    public List<Converter.Factory> converterList;

    /**
     * Private so that create() is the only way to get an instance with defaults applied.
     */
    private HttpConfig() {
    }

    public static HttpConfig create() {
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheEnable = false;
        httpConfig.loggerEnable = false;
        httpConfig.logLevel = HttpLogLevel.HEADERS;
        httpConfig.timeoutCall = NetworkConfig.TIMEOUT_CALL;
        httpConfig.timeoutConnect = NetworkConfig.TIMEOUT_CONNECT;
        httpConfig.timeoutRead = NetworkConfig.TIMEOUT_READ;
        httpConfig.timeoutWrite = NetworkConfig.TIMEOUT_WRITE;
        // Certificate checking starts on; it changes only if the caller clears this flag.
        httpConfig.isSSLVerityEnable = true;
        // Two retries by default, from NetworkConfig.MAX_RECONN_NUM.
        httpConfig.maxConnectRetryNum = NetworkConfig.MAX_RECONN_NUM;
        return httpConfig;
    }
}
