package com.calsalia.app.maia.base.biz.service;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;

import java.util.Map;

/**
 * Timed events pair by eventName. For example, calling startTrack("pay") twice and then
 * endTrack("pay", props) records one duration that starts at the first call. The track methods
 * record counts only.
 */
public interface StatisticsService extends IProvider {

    /**
     * 初始化
     *
     * @param application       Application
     * @param statisticsConfig  配置
     */
    void initStat(Application application, StatisticsConfig statisticsConfig);

    /**
     * 打开日志
     */
    void openLog();

    /**
     * 设置日志等级
     *
     * @param pLevel 日志等级
     */
    void setLogLevel(int pLevel);

    /**
     * 用户的识别
     *
     * @param userId 用户的唯一ID
     */
    void identify(String userId);

    /**
     * 用户的识别
     *
     * @param userId                   用户的唯一ID
     * @param initializeProfilePropMap 首次设置属性，此属性后续任何时候重复设置都无效。忽略则null
     */
    void identify(String userId, Map<String, Object> initializeProfilePropMap);

    /**
     * 设置全局公共属性
     *
     * @param superPropertyMap 设置全局公共属性
     */
    void setSuperProperty(Map<String, Object> superPropertyMap);

    /**
     * 上传埋点数据
     */
    void flush();

    /**
     * 对于同一个事件，需要统计时长，这里在事件开始时调用，
     * 在该事件完成之前多次调用该方法无效，只以第一次为准
     *
     * @param eventName 自定义事件标识
     */
    void startTrack(String eventName);

    /**
     * 对应startTrack
     * 在该事件完成时调用，该方法前必须有且仅有一次startTrack
     *
     * @param eventName     自定义事件标识
     * @param eventPropMap 与事件相关的属性
     */
    void endTrack(String eventName, Map<String, Object> eventPropMap);

    /**
     * 一次性追踪事件
     * 只统计事件的触发次数，不统计事件的触发时长
     *
     * @param eventName 自定义事件标识
     */
    void track(String eventName);

    /**
     * 一次性追踪事件
     * 只统计事件的触发次数，不统计事件的触发时长
     *
     * @param eventName    自定义事件标识
     * @param eventPropMap 事件相关的属性
     */
    void track(String eventName, Map<String, Object> eventPropMap);
}
