/*
 * Process-wide holder for the enterprise WeChat SDK handle and for the app, schema and agent ids
 * that each outgoing message is stamped with. registerApp must be called before any share, since
 * it stores the ids, hands the application context to WWorkManager, and creates and registers the
 * IWWAPI. Until then the getters return null.
 */
package com.calsalia.app.maia.share.ww.manager;

import android.content.Context;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;

public class IWWAPIManager {
    private volatile static IWWAPIManager sInstance;
    private IWWAPI iwwapi;
    private String wwAppId, wwSchemaId, wwAgentId;

    private IWWAPIManager(){}

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static IWWAPIManager get() {
        if(sInstance == null) {
            synchronized (IWWAPIManager.class) {
                if(sInstance == null) {
                    sInstance = new IWWAPIManager();
                }
            }
        }
        return sInstance;
    }


    public IWWAPI getIWWAPI() {
        return iwwapi;
    }


    public String getWwAppId() {
        return wwAppId;
    }

    public String getWwSchemaId() {
        return wwSchemaId;
    }


    public String getWwAgentId() {
        return wwAgentId;
    }


    public void registerApp(Context context, String wwAppId, String wwSchemaId, String wwAgentId) {
        this.wwAppId = wwAppId;
        this.wwSchemaId = wwSchemaId;
        this.wwAgentId = wwAgentId;
        WWorkManager.get().init(context.getApplicationContext());
        iwwapi = WWAPIFactory.createWWAPI(context.getApplicationContext());
        // The SDK is registered with the schema id, not the app id.
        iwwapi.registerApp(wwSchemaId);
    }

}
