/*
 * Log detail levels for HttpConfig.logLevel, which create() sets to HEADERS.
 */
package com.calsalia.app.maia.base.common.http;

/**
 * 日志等级
 */
public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
