/*
 * Shared network constants. HttpConfig.create() reads the timeouts and MAX_RECONN_NUM.
 * TIMEOUT_WRITE reuses TIMEOUT_READ, so both are 30 seconds. CACHE_SIZE is computed in long
 * arithmetic as 50 × 1024 × 1024 = 52,428,800 bytes. The boxed Long values unbox into HttpConfig's
 * long fields.
 */
package com.calsalia.app.maia.base.common.http;

public final class NetworkConfig {

    /**
     * 标志
     */
    public static final String REQUEST_TAG = "request_tag";
    /**
     * 重连的次数
     */
    public static final int MAX_RECONN_NUM = 2;
    /**
     * 重连间隔时间(s)
     */
    public static final int TIMEOUT_RECONN = 5;
    /**
     * 请求总超时时间（s）
     */
    public static final Long TIMEOUT_CALL = 60L;
    /**
     * 连接超时时间（s）
     */
    public static final Long TIMEOUT_CONNECT = 10L;
    /**
     * 读超时时间（s）
     */
    public static final Long TIMEOUT_READ = 30L;
    /**
     * 写超时时间（s）
     */
    public static final Long TIMEOUT_WRITE = TIMEOUT_READ;
    /**
     * 缓存大小 总大小为50M
     */
    public static final Long CACHE_SIZE = 50L*1024*1024;
    /**
     * 服务响应成功时
     */
    public static final String CODE_RESPONSE_SUCCEED = "0";


}
