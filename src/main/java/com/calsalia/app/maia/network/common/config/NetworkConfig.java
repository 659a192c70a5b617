/*
 * Shared client constants: a 50 MiB cache (1024 × 1024 × 50 bytes), a value of 30 for each of the
 * write, connect and read timeouts, a reconnect wait and limit, and the success code "0".
 */
package com.calsalia.app.maia.network.common.config;

public final class NetworkConfig {

    /**
     * 缓存大小
     */
    public static final Long CACHE_SIZE = 1024 * 1024 * 50L;

    /**
     * 单次超时时间
     */
    public static final Long TIMEOUT_WRITE = 30L;
    public static final Long TIMEOUT_CONNECT = 30L;
    public static final Long TIMEOUT_READ = 30L;


    /**
     * 重连等待时间
     */
    public static final int TIMEOUT_RECONN = 5;

    /**
     * 最大重连次数
     */
    public static final int MAX_RECONN_NUM = 2;

    /**
     * 成功码
     */
    public static final String CODE_RESPONSE_SUCCEED = "0";
}
