package com.calsalia.app.maia.base.entity;

/**
 * js 和 native 公用
 */
public enum FunType {

    /**
     * 返回
     */
    back,
    /**
     * 关闭
     */
    close,
    /**
     * 刷新
     */
    reload,
}
