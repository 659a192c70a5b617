/*
 * Process-wide holder, reached through getInstance, for the download collaborators: the HTTP
 * manager, the notification manager and an optional DownloadListener. The getters lazily create
 * DefaultAppUpdaterHttpManager and DefaultNotificationManager when nothing was set, so a
 * replacement must be set before the first get to take effect. The download code reads the
 * listener from here on every event, so a listener set or cleared mid-download changes which
 * listener receives the following events.
 */
package com.calsalia.app.appupdater.helper;

import com.calsalia.app.appupdater.http.DefaultAppUpdaterHttpManager;
import com.calsalia.app.appupdater.http.IAppUpdaterHttpManager;
import com.calsalia.app.appupdater.notification.AppUpdaterNotificationManager;
import com.calsalia.app.appupdater.notification.DefaultNotificationManager;

import java.io.File;

public class AppUpdaterDownloadHelper {

    private IAppUpdaterHttpManager mHttpManager; // 下载文件的网络请求控制类

    private DownloadListener mDownloadListener;


    private AppUpdaterNotificationManager mNotificationManager;

    private static AppUpdaterDownloadHelper instance;

    private AppUpdaterDownloadHelper() {
    }

    public static AppUpdaterDownloadHelper getInstance() {
        if (instance == null) {
            instance = new AppUpdaterDownloadHelper();
        }
        return instance;
    }

    public void setHttpManager(IAppUpdaterHttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public IAppUpdaterHttpManager getHttpManager() {
        if (mHttpManager == null) {
            mHttpManager = new DefaultAppUpdaterHttpManager();
        }
        return mHttpManager;
    }

    public void setNotificationManager(AppUpdaterNotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    public AppUpdaterNotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = new DefaultNotificationManager();
        }
        return mNotificationManager;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * May be null; the download callbacks check it before every call.
     */
    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    /**
     * onDownloadProgress receives the progress event's has and total counts rather than a
     * percentage, and onDownloadFailed carries no exception.
     */
    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadProgress(int progress, int total);

        void onDownloadSuccess(File file);

        void onDownloadFailed();
    }
}
