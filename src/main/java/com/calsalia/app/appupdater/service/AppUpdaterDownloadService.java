/*
 * Starts a package download for each start command that carries a config, passing the work to the
 * shared download helper's HTTP manager. It is started, not bound, both directly and from the
 * error notification's retry tap.
 */
package com.calsalia.app.appupdater.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calsalia.app.appupdater.AppUpdateConfig;
import com.calsalia.app.appupdater.helper.AppUpdaterDownloadHelper;

public class AppUpdaterDownloadService extends Service {

    private static final String TAG = "AppUpdateService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        // A restarted service can be handed a null intent, which the default START_STICKY return
        // allows, and then there is no config to download with.
        if(intent != null) {
            AppUpdateConfig config = intent.getParcelableExtra("app_update_config");
            // 开始下载
            AppUpdaterDownloadHelper.getInstance().getHttpManager().startDownload(this, config);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.i(TAG, "onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be driven by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }
}
