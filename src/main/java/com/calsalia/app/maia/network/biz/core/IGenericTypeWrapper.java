package com.calsalia.app.maia.network.biz.core;

/**
 * 自定义获取范型的参数化类型
 */
public interface IGenericTypeWrapper<T> {}
