/*
 * Lazily created singleton that owns the SDK's IWXAPI handle. registerApp must run before anything
 * uses getIWXAPI, which returns null until then. It stores the app id, passes the application
 * context to WechatManager.init, creates the handle and registers the id with the SDK. A second
 * call replaces the handle.
 */
package com.calsalia.app.maia.share.wx.manager;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * IWXAPI管理，作用是初始化IWXAPI的
 */
public class IWXAPIManager {
    private static volatile IWXAPIManager sInstance;
    private IWXAPI mIWXAPI;
    private String wxAppId;

    private IWXAPIManager() {

    }

    public static IWXAPIManager get() {
        if (sInstance == null) {
            synchronized (IWXAPIManager.class) {
                if (sInstance == null) {
                    sInstance = new IWXAPIManager();
                }
            }
        }
        return sInstance;
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public void registerApp(Context context, String appId) {
        wxAppId = appId;
        WechatManager.get().init(context.getApplicationContext());
        mIWXAPI = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
        mIWXAPI.registerApp(wxAppId);
    }
}
