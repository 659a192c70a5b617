/*
 * Mutable holder for statistics settings. The private constructor means instances come only from
 * create(), and every field starts as null.
 */
package com.calsalia.app.maia.base.common.statistics;

public class StatisticsConfig {

    public String deviceId;
    public String customUploadUrl;
    public String channel;

    private StatisticsConfig() {
    }

    public static StatisticsConfig create() {
        return new StatisticsConfig();
    }
}
