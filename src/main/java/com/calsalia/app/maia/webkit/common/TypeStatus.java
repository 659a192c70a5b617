package com.calsalia.app.maia.webkit.common;

/**
 * 转状态
 */
public interface TypeStatus {
    /**
     * 获取状态码
     * @return
     */
    int status();

    /**
     * 获取提示消息
     * @return
     */
    String message();


}
