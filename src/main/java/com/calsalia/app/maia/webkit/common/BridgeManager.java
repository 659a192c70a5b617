/*
 * Keeps the global WebKitConfig in a lazily created singleton: a default from
 * WebKitConfig.create() until init() replaces it.
 */
package com.calsalia.app.maia.webkit.common;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 框架全局配置管理
 */
public class BridgeManager {
    private WebKitConfig mWebKitConfig;

    private BridgeManager() {
        mWebKitConfig = WebKitConfig.create();
    }

    public static BridgeManager getInstance() {
        return BridgeManagerCreater.mInstance;
    }

    /**
     * Throws IllegalArgumentException when GlobalConfig has no app key, which leaves the previous
     * config in place; otherwise the passed config is stored as given.
     */
    public void init(WebKitConfig config) {
        if(TextUtils.isEmpty(GlobalConfig.getAppKey())){
            throw new IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml");
        }
        mWebKitConfig = config;
    }

    /**
     * 获取底座配置
     */
    public WebKitConfig getWebKitConfig() {
        return mWebKitConfig;
    }

    /**
     * 单例
     */
    public static class BridgeManagerCreater {
        private static BridgeManager mInstance = new BridgeManager();
    }

}
