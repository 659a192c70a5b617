/*
 * Declares a dynamic router. It is set up with a context and either a maximum count or a database
 * name. Route data syncs through syncData, or through syncLocalFile from a context, a File or an
 * InputStream, and getRouterInfo looks up a DRouterItemModel by key. navigation only reports a
 * target URL and jump type to its callback, while navigationOpenPage opens the page and, on
 * failure, returns an error code, message and the ARouter Postcard.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.DRouterItemModel;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public interface DRouterService extends IProvider {

    void initDRouter(Context context);
    void initDRouter(Context context, int maxCount, SyncDataCallback callback);
    void initDRouter(Context context, String dbName, SyncDataCallback callback);

    void navigation(String path, NavigationCallback callback);
    /**
     * The fullest overload, taking a Bundle and a string parameter map; the shorter overloads
     * leave one or both out.
     */
    void navigationOpenPage(Context context, String path, Bundle bundle, Map<String, String> paramsMap, final NavigationOpenPageCallback callback);
    void navigationOpenPage(Context context, String path, Map<String, String> paramsMap, NavigationOpenPageCallback callback);
    void navigationOpenPage(Context context, String path, NavigationOpenPageCallback callback);

    void syncData();
    void syncData(SyncDataCallback callback);

    void syncLocalFile(Context context, int maxCount, SyncDataCallback callback);
    void syncLocalFile(Context context, String dbName, SyncDataCallback callback);
    void syncLocalFile(File file, SyncDataCallback callback);
    void syncLocalFile(InputStream stream, SyncDataCallback callback);

    DRouterItemModel getRouterInfo(String key);

    public interface NavigationCallback {
        void onSuccess(String targetUrl, int jumpType);
        void onFailed();
    }

    public interface NavigationOpenPageCallback {
        void onSuccess();
        /**
         * The Postcard lets the caller inspect the route that failed.
         */
        void onFailed(int errCode, String errMsg, Postcard postcard);
    }

    public interface SyncDataCallback {
        /**
         * Success reports the version of the synced data as a string.
         */
        void onSuccess(String version);
        void onFailed(int errCode, String errMsg);
    }
}
