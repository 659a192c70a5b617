package com.calsalia.app.appupdater.callback;

/**
 * 显示弹窗的拦截器
 */
public interface MaiaAppShowDialogInterceptor {


    /**
     * 弹窗拦截，如果返回true则代替内置 app_updater dialog 的样式
     *
     * @param isForceUpdate 是否是强制更新
     * @param versionCode   提示更新的最新版本号
     * @return false 不拦截弹窗,就使用 app_updater 提供的通用 dialog 通知用户更新。
     * true 拦截弹窗，替换内置 app_updater 提供的 dialog
     */
    boolean showDialogInterceptor(boolean isForceUpdate, int versionCode);
}
