package com.calsalia.app.maia.base.common.watermark;

public class WaterMarkConfig {

    public enum AddType {
        AUTO,        // 全自动，在 webView 加载内容 webViewLoadData() 监听已加载时自动添加加水印，需要前端 react 通知 hardHardLightReady
        PART_AUTO,   // 半自动，根据 addTimeCount 配置重复添加 count 次，每隔 1 秒
        MANUAL,      // 全手动，app 在内容加载完成自行调用加水印
        PART_MANUAL, // 半手动，根据 addTimeCount 配置重复添加 count 次，每隔 1 秒，app 在内容加载完成自行调用加水印

    }

    public AddType addType;

    /**
     * 上报阈值 单位毫秒 默认2，即2毫秒
     */
    public int reportThreshold;
    public String[] whiteList;

    private WaterMarkConfig() {
    }

    /**
     * Defaults are MANUAL adding, a report threshold of 2 ms and an empty white list, so whiteList
     * is not null right after create().
     */
    public static WaterMarkConfig create() {
        WaterMarkConfig config = new WaterMarkConfig();
        config.addType = AddType.MANUAL;
        config.reportThreshold = 2;
        config.whiteList = new String[]{};
        return config;
    }
}
