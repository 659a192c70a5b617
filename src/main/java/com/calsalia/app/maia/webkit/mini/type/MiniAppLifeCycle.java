/*
 * Lists app-level lifecycle events, each paired with the JavaScript handler name it maps to, and
 * holds the log tag that MiniAppPageLifeCycle also uses.
 */
package com.calsalia.app.maia.webkit.mini.type;

/**
 * 生命周期
 */
public enum MiniAppLifeCycle {

    LAUNCH("onLaunch"),//初始化完成时触发

    SHOW("onShow"),//启动，或者从后台进入前台显示

    HIDE("onHide"),//从前台进入后台

    ERROR("onError"),//错误监听函数

    MEMORY_WARNING("onMemoryWarning"),//内存告警

    ;

    public static final String TAG = "lifecycle.log";

    private String jsFunctionName;

    MiniAppLifeCycle(String jsFunctionName) {
        this.jsFunctionName = jsFunctionName;
    }

    public String getJsFunctionName() {
        return jsFunctionName;
    }

}
