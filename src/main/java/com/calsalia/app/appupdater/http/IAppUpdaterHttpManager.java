/*
 * Pluggable download strategy: starts the APK download described by the config.
 */
package com.calsalia.app.appupdater.http;

import android.content.Context;

import com.calsalia.app.appupdater.AppUpdateConfig;

public interface IAppUpdaterHttpManager {

    void startDownload(Context context, AppUpdateConfig updateConfig);
}
