/*
 * Selects one of two download modes: through a browser or locally.
 */
package com.calsalia.app.maia.base.common;

public enum DownFileType {
    broswer, // 使用浏览器下载
    local // 本地下载
}
