/*
 * Hands out one encrypted MMKV key-value store per account, opening it on first request and
 * caching it in a static map until clear() empties it. The static block initializes MMKV with the
 * application when the class loads, so this happens before any store is opened. The store's
 * directory depends on the configured root file type.
 */
package com.calsalia.app.maia.webkit.mini.storage;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public class MiniAppStoreFactory {

    /**
     * Keyed by the account after a null or empty account has been replaced with the fixed default
     * ID, so all such callers share one store.
     */
    private static HashMap<String, MMKV> store = new HashMap<>();
    private static String MMKV_CRYPT_KEY = "<MMKV_CRYPT_KEY>";

    static {
        MMKV.initialize(GlobalConfig.getApplication());
    }

    public static MMKV getMiniAppStore(String account) {
        account = TextUtils.isEmpty(account) ? "00000000000000000000000000000000" : account;

        MMKV storeMMKV = store.get(account);
        if (storeMMKV != null) {
            return storeMMKV;
        }

        String storePath = null;
        // SANDBOX puts the files under DirectoryTypeOfUpdate's root path for the account; any
        // other value, null included, uses the account's DATA resources directory.
        RootFileType rootFileType = BridgeManager.getInstance().getWebKitConfig().rootFileType;
        if (rootFileType != null && rootFileType == RootFileType.SANDBOX) {
            storePath = getStoragePath(account);
            storePath = DirectoryTypeOfUpdate.getRootAbsolutePath(account);
        } else {
            storePath = getStoragePath(account);
        }

        // 单进程模式
        MMKV mmkvStorage = MMKV.mmkvWithID(account, 1, MMKV_CRYPT_KEY, storePath);
        store.put(account, mmkvStorage);

        return mmkvStorage;
    }


    /**
     * Drops only the cached references, so the next getMiniAppStore call for an account opens it
     * again through mmkvWithID.
     */
    public static void clear() {
        store.clear();
    }


    private static String getStoragePath(String account) {
        return BridgeUtil.getOpenResourcesAbsolutePath(account, DirectoryTypeOfBridge.DATA);
    }

}
