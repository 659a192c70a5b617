/*
 * Defines the callbacks a download reports to as it runs: start, progress, finish with the
 * downloaded package, and error. init has to be called before any of them, because it stores the
 * context and config that subclasses read when they build their notifications.
 */
package com.calsalia.app.appupdater.notification;

import android.content.Context;

import com.calsalia.app.appupdater.AppUpdateConfig;

import java.io.File;

public abstract class AppUpdaterNotificationManager {

    protected Context mContext;

    protected AppUpdateConfig mConfig;

    /**
     * 初始化
     * @param context
     * @param config
     */
    public void init(Context context, AppUpdateConfig config) {
        this.mContext = context;
        this.mConfig = config;
    }

    /**
     * 开始下载回调，通常用于显示通知进度
     */
    public abstract void showStartNotification();

    /**
     * 下载进度回调
     * @param progress
     * @param max
     */
    public abstract void showProgressNotification(int progress, int max);

    /**
     * 下载完成解析安装包
     * @param apk
     */
    public abstract void showFinishNotification(File apk);

    /**
     * 下载失败
     */
    public abstract void showErrorNotification();
}
