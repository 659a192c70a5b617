/*
 * Serves mini-app key-value storage requests that arrive as bridge messages, choosing the
 * operation from the message path. It works on two MMKV stores: a per-mini-app store from
 * MiniAppStoreFactory keyed by mAppKey, and one app-wide store shared under a fixed ID in a common
 * data directory. Each plain path runs its "Sync" counterpart on an executor through
 * runWithMessage, while each "Sync" path runs on the caller's thread. Results are posted to the
 * main looper and delivered to the page through BridgeUtil.requestJsMethod. mMessage and the
 * mWorkerMessage thread-local carry the message whose QuickJS flag each callback must use.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.storage.MiniAppStoreFactory;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * description : 小程序上下存储
 */
public class MiniAppStorageHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "storage";

    private static final String PATH_SET_STORAGE = "/setStorage";
    private static final String PATH_SET_STORAGE_SYNC = "/setStorageSync";
    private static final String PATH_GET_STORAGE = "/getStorage";
    private static final String PATH_GET_STORAGE_SYNC = "/getStorageSync";
    private static final String PATH_REMOVE_STORAGE = "/removeStorage";
    private static final String PATH_REMOVE_STORAGE_SYNC = "/removeStorageSync";
    private static final String PATH_CLEAR_STORAGE = "/clearStorage";
    private static final String PATH_CLEAR_STORAGE_SYNC = "/clearStorageSync";
    private static final String PATH_GET_STORAGE_INFO = "/getStorageInfo";
    private static final String PATH_GET_STORAGE_INFO_SYNC = "/getStorageInfoSync";

    private static final String PATH_SAVE_FOR_APP = "/saveForApp";
    private static final String PATH_GET_FOR_APP = "/getForApp";
    private static final String PATH_REMOVE_FOR_APP = "/removeForApp";

    private static final String PATH_SAVE_FOR_APP_SYNC = "/saveForAppSync";
    private static final String PATH_GET_FOR_APP_SYNC = "/getForAppSync";
    private static final String PATH_REMOVE_FOR_APP_SYNC = "/removeForAppSync";

    private static final String PATH_GET_FOR_APP_INFO = "/getForAppInfo";
    private static final String PATH_GET_FOR_APP_INFO_SYNC = "/getForAppInfoSync";

    /**
     * Both limits are in bytes. 1048576 = 1024 × 1024 (1 MiB) caps a single value, and 10485760 =
     * 10 × 1 MiB caps a whole store.
     */
    private static final int MAX_ONE_TIME_SIZE = 1048576;
    private static final int MAX_TOTAL_SIZE = 10485760;
    //应用级存储
    private static final String SAVE_FOR_APP_STORAGE_PATH = "common";

    private static final String MMKV_CRYPT_KEY = "MMKV_CRYPT_KEY_PLACEHOLDER";

    /**
     * ID of the app-wide MMKV instance that every mini-app shares, as opposed to the per-app store
     * from MiniAppStoreFactory.
     */
    private static final String MA_KV_APP_DATA = "MA_KV_APP_DATA";
    /**
     * Default passed to decodeString, so a missing key yields this text. hasStorageData treats any
     * value equal to it as absent, which means storing this exact string reads back as
     * GET_STORAGE_FAIL.
     */
    private static final String GET_STORAGE_DEFAULT = "get_storage_fail";

    private static final String PARAM_KEY = "key";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_CALLBACK = "callback";
    private static final String PARAM_KEYS = "keys";
    private static final String PARAM_CURRENT_SIZE = "currentSize";
    private static final String PRAM_LIMIT_SIZE = "limitSize";

    /**
     * Holds the last message passed to handler() and is overwritten on every call. callbackToH5
     * falls back to it when no worker message is bound to the current thread.
     */
    private Message mMessage;
    private final WeakReference<IMaiaWebView> mWebViewReference;
    private final String mAppKey;
    private final Handler mHandler;
    private final WebkitType mWebkitType;
    /**
     * Binds the message that started an async task to the executor thread for that task's
     * duration, so its callbacks use that message's QuickJS flag.
     */
    private final ThreadLocal<Message> mWorkerMessage = new ThreadLocal<>();

    public MiniAppStorageHandler(IMaiaWebView webView, String appKey, WebkitType type) {
        this.mAppKey = appKey;
        // MMKV.initialize runs with the top activity as context each time a handler is built,
        // ahead of any store lookup below.
        MMKV.initialize(TopActivityProvider.getInstance().getTopActivity());
        this.mWebViewReference = new WeakReference<>(webView);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mWebkitType = type;
    }

    private String getStoragePath(String appKey) {
        return BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.DATA);
    }

    /**
     * Resolves the DATAS directory for the given key. getAppMMKV passes "common", so the app-wide
     * store lives in one shared location.
     */
    private String getAppStoragePath(String appKey) {
        return BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.DATAS);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // callbackToH5 reads the QuickJS flag from this field, or from the message captured for an async path.
        mMessage = message;
        Map<String, String> args = message.getQueryMap();
        String jsCallBackId = args.get(PARAM_CALLBACK);

        String key = args.get(PARAM_KEY);
        String data = args.get(PARAM_DATA);

        // The per-app store is fetched before dispatch. If it is null, every path, the app-wide
        // ones included, is answered with KEY_IS_EMPTY and the message is reported as not handled.
        if (getMiniAppMMKV() == null) {
            callbackToH5(jsCallBackId, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return false;
        }

        // Plain paths hand their work to an executor and return at once, while "Sync" paths finish
        // on this thread. In both cases the page receives its result only through callbackToH5;
        // true here just means the path was recognised.
        switch (message.getPath()) {
            case PATH_SET_STORAGE:
                setStorage(key, data, jsCallBackId);
                break;
            case PATH_SET_STORAGE_SYNC:
                setStorageSync(key, data, jsCallBackId);
                break;

            case PATH_GET_STORAGE:
                getStorage(key, jsCallBackId);
                break;
            case PATH_GET_STORAGE_SYNC:
                getStorageSync(key, jsCallBackId);
                break;

            case PATH_REMOVE_STORAGE:
                removeStorage(key, jsCallBackId);
                break;
            case PATH_REMOVE_STORAGE_SYNC:
                removeStorageSync(key, jsCallBackId);
                break;

            case PATH_CLEAR_STORAGE:
                clearStorage(jsCallBackId);
                break;
            case PATH_CLEAR_STORAGE_SYNC:
                clearStorageSync(jsCallBackId);
                break;

            case PATH_GET_STORAGE_INFO_SYNC:
                getStorageInfoSync(jsCallBackId);
                break;
            case PATH_GET_STORAGE_INFO:
                getStorageInfo(jsCallBackId);
                break;

            case PATH_SAVE_FOR_APP_SYNC:
                saveForAppStorageSync(key, data, jsCallBackId);
                break;
            case PATH_SAVE_FOR_APP:
                saveForAppStorage(key, data, jsCallBackId);
                break;

            case PATH_GET_FOR_APP:
                getForAppStorage(key, jsCallBackId);
                break;
            case PATH_GET_FOR_APP_SYNC:
                getForAppStorageSync(key, jsCallBackId);
                break;

            case PATH_REMOVE_FOR_APP:
                removeForAppStorage(key, jsCallBackId);
                break;
            case PATH_REMOVE_FOR_APP_SYNC:
                removeForAppStorageSync(key, jsCallBackId);
                break;

            case PATH_GET_FOR_APP_INFO:
                getForAppInfoStorage(jsCallBackId);
                break;
            case PATH_GET_FOR_APP_INFO_SYNC:
                getForAppInfoStorageSync(jsCallBackId);
                break;
            // An unknown path gets no callback, so the false return is the only signal.
            default:
                LogUtils.e("传入的path不正确 path = " + message.getPath());
                return false;
        }

        return true;
    }

    /**
     * The checks run in order: key, single-value size, remaining quota, then the write, and the
     * first failure ends the call with its status. Example: a store totalSize of 10,000,000 and a
     * 600,000-byte value give 10,485,760 − 10,000,000 − 600,000 = −114,240, so
     * N0_FREE_STORAGE_SPACE is sent and nothing is written.
     */
    private void saveForAppStorageSync(String key, String data, String jsCallback) {

        //传入的key 不可为空
        if (TextUtils.isEmpty(key)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }

        //value原数据大小 不能超过 1Mb
        if (!checkValueSize(data)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.DATA_SIZE_OVERSIZE);
            return;
        }

        // The quota counts the store's whole current size plus the full new value, so replacing an
        // existing key is charged its new size on top of what the store already holds.
        long freeTotalSize = MAX_TOTAL_SIZE - getAppMMKV().totalSize() - getDataSize(data);
        if (freeTotalSize < 0) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.N0_FREE_STORAGE_SPACE);
            return;
        }

        // The boolean from encode decides between STORAGE_FAIL and SUCCESS.
        boolean result = putAppStringData(key, data);
        if (!result) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.STORAGE_FAIL);
        } else {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
        }
    }

    /**
     * Runs the Sync variant on an executor thread. The page receives the same statuses, only
     * later; every async wrapper below follows this pattern.
     */
    private void saveForAppStorage(String key, String data, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                saveForAppStorageSync(key, data, jsCallback);
            }
        });
    }

    /**
     * Uses the same check sequence as saveForAppStorageSync but applies it to this mini-app's
     * store, because freeTotalSize subtracts that store's totalSize.
     */
    private void setStorageSync(String key, String data, String jsCallback) {
        //传入的key 不可为空
        if (TextUtils.isEmpty(key)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }

        //value原数据大小 不能超过 1Mb
        if (!checkValueSize(data)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.DATA_SIZE_OVERSIZE);
            return;
        }

        long freeTotalSize = freeTotalSize(getDataSize(data));
        if (freeTotalSize < 0) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.N0_FREE_STORAGE_SPACE);
            return;
        }

        boolean result = putMiniAppStringData(key, data);
        if (!result) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.STORAGE_FAIL);
        } else {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
        }
    }

    private void setStorage(String key, String data, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                setStorageSync(key, data, jsCallback);
            }
        });
    }

    /**
     * An empty key yields KEY_IS_EMPTY. Otherwise the value is read with the sentinel default, and
     * callbackGetResult chooses between sending the data and GET_STORAGE_FAIL.
     */
    private void getForAppStorageSync(String key, String jsCallback) {
        if (TextUtils.isEmpty(key)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }

        String result = getAppStringData(key);
        callbackGetResult(jsCallback, result);
    }

    private void getForAppStorage(String key, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                getForAppStorageSync(key, jsCallback);
            }
        });
    }

    private void getStorageSync(String key, String jsCallback) {
        if (TextUtils.isEmpty(key)) {
            callbackToH5(jsCallback, null, MiniAppStorageStatus.KEY_IS_EMPTY);
            return;
        }

        String result = getMiniAppStringData(key);
        callbackGetResult(jsCallback, result);
    }

    private void getStorage(String key, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                getStorageSync(key, jsCallback);
            }
        });
    }

    /**
     * Reports SUCCESS once remove returns, whatever the key held; the key is not checked for
     * emptiness on this path.
     */
    private void removeForAppStorageSync(String key, String jsCallback) {
        getAppMMKV().remove(key);
        callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
    }

    private void removeForAppStorage(String key, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                removeForAppStorageSync(key, jsCallback);
            }
        });
    }

    private void removeStorageSync(String jsKey, String jsCallback) {
        getMiniAppMMKV().remove(jsKey);
        callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
    }

    /**
     * Wipes every key of this mini-app's store only; the app-wide store is left untouched.
     */
    private void clearStorageSync(String jsCallback) {
        getMiniAppMMKV().clear();
        callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
    }

    private void removeStorage(String jsKey, String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                removeStorageSync(jsKey, jsCallback);
            }
        });
    }

    private void clearStorage(String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                clearStorageSync(jsCallback);
            }
        });
    }

    private void getForAppInfoStorage(String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                getForAppInfoStorageSync(jsCallback);
            }
        });
    }

    /**
     * Replies with the app-wide store's keys, its current size and the limit, the sizes in KB.
     */
    private void getForAppInfoStorageSync(String jsCallback) {
        callbackToH5(jsCallback, getForAppStorageInfoParams(), MiniAppStorageStatus.SUCCESS);
    }

    private void getStorageInfo(String jsCallback) {
        runWithMessage(new Runnable() {
            @Override
            public void run() {
                getStorageInfoSync(jsCallback);
            }
        });
    }

    private void getStorageInfoSync(String jsCallback) {
        callbackToH5(jsCallback, getStorageInfoParam(), MiniAppStorageStatus.SUCCESS);
    }

    /**
     * Can be called from any thread, because it only captures the flag and posts the delivery.
     */
    private void callbackToH5(final String jsCallBack, final Map<String, Object> params, final TypeStatus statusEnum) {
        Message current = mWorkerMessage.get();
        // The flag is read here, on the calling thread, for two reasons: the posted Runnable runs
        // on the main thread, where the worker thread-local is empty, and by then mMessage may
        // belong to a later call.
        final boolean fromQuickJs = (current != null ? current : mMessage).isInvokeFromQuickJs();
        // Posting to the main looper means requestJsMethod runs on the main thread whichever
        // thread produced the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestJsMethod(jsCallBack, params, statusEnum, fromQuickJs);
            }
        });
    }

    private void runWithMessage(final Runnable task) {
        // mMessage is captured when the task is queued rather than when it runs, so a handler()
        // call arriving in between cannot change this task's flag.
        final Message message = mMessage;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                mWorkerMessage.set(message);
                try {
                    task.run();
                } finally {
                    // Clearing the value in finally stops a reused pool thread from carrying this
                    // message into an unrelated later task.
                    mWorkerMessage.remove();
                }
            }
        });
    }

    /**
     * Without a callback id the result is only logged. A found value is sent as {"data": value}
     * with SUCCESS; the sentinel yields GET_STORAGE_FAIL with no params.
     */
    private void callbackGetResult(String jsCallback, String result) {
        if (hasJSCallback(jsCallback)) {
            if (hasStorageData(result)) {
                Map<String, Object> resultParams = getCallbackParams(result);
                callbackToH5(jsCallback, resultParams, MiniAppStorageStatus.SUCCESS);
            } else {
                callbackToH5(jsCallback, null, MiniAppStorageStatus.GET_STORAGE_FAIL);
            }
        } else {
            LogUtils.e("H5端未传入接收回调方法");
        }
    }

    /**
     * Maps a write result to SUCCESS or to the generic FAIL (1001), and only logs when no callback
     * id was given.
     */
    private void callbackSetResult(String jsCallback, boolean result) {
        if (hasJSCallback(jsCallback)) {
            if (result) {
                callbackToH5(jsCallback, null, MiniAppStorageStatus.SUCCESS);
            } else {
                callbackToH5(jsCallback, null, MiniAppStorageStatus.FAIL);
            }
        } else {
            LogUtils.e("H5端未传入接收回调方法");
        }
    }

    private boolean hasJSCallback(String jsCallback) {
        return !TextUtils.isEmpty(jsCallback);
    }

    private boolean hasStorageData(String originalData) {
        return !TextUtils.equals(GET_STORAGE_DEFAULT, originalData);
    }

    private String getMiniAppStringData(String key) {
        return getMiniAppMMKV().decodeString(key, GET_STORAGE_DEFAULT);
    }

    private boolean putMiniAppStringData(String key, String data) {
        return getMiniAppMMKV().encode(key, data);
    }

    private String getAppStringData(String key) {
        return getAppMMKV().decodeString(key, GET_STORAGE_DEFAULT);
    }

    private boolean putAppStringData(String key, String data) {
        return getAppMMKV().encode(key, data);
    }

    private Map<String, Object> getCallbackParams(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_DATA, data);
        return params;
    }


    private boolean checkValueSize(String data) {
        return getDataSize(data) <= MAX_ONE_TIME_SIZE;
    }

    private long totalSize() {
        return getMiniAppMMKV().totalSize();
    }

    private long freeTotalSize(long currentSize) {
        return MAX_TOTAL_SIZE - totalSize() - currentSize;
    }

    /**
     * Null or empty data counts as 0 bytes. String.getBytes() uses the platform default charset,
     * which is UTF-8 on Android, so "ab中" counts as 5 bytes rather than 3 characters.
     */
    private int getDataSize(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        return data.getBytes().length;
    }

    private Map<String, Object> getForAppStorageInfoParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_KEYS, getAppMMKV().allKeys());
        params.put(PARAM_CURRENT_SIZE, getSizeByKb(getAppMMKV().totalSize()));
        params.put(PRAM_LIMIT_SIZE, getSizeByKb(MAX_TOTAL_SIZE));
        return params;
    }

    private Map<String, Object> getStorageInfoParam() {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_KEYS, getMiniAppMMKV().allKeys());
        params.put(PARAM_CURRENT_SIZE, getSizeByKb(getMiniAppMMKV().totalSize()));
        params.put(PRAM_LIMIT_SIZE, getSizeByKb(MAX_TOTAL_SIZE));

        return params;
    }

    //计算kb
    private double getSizeByKb(long totalSize) {
        // Divides the byte count by 1024 and rounds half-up to two decimal places, then raises any
        // result below 0.01 to 0.01. Examples: 1536 → 1.50; 10485760 → 10240.00; 5 bytes → 0.00488
        // → 0.00 → 0.01. An empty store therefore reports 0.01 KB.
        BigDecimal storageSize = new BigDecimal(totalSize / 1024.0);
        //保留两位小数，四舍五入
        double storageSizeKb = storageSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        //如果总量小于0.01kb，限定为0.01kb
        return storageSizeKb < 0.01 ? 0.01 : storageSizeKb;
    }

    /**
     * Looked up from the factory with the app key on every call. handler() treats a null result as
     * a failure before any path runs.
     */
    private MMKV getMiniAppMMKV() {
        return MiniAppStoreFactory.getMiniAppStore(mAppKey);
    }

    private MMKV getAppMMKV() {
        // Opens the app-wide store by its fixed ID on every call, in single-process mode with the
        // crypt key and the common DATAS directory. A null from mmkvWithID falls back to MMKV's
        // default instance.
        MMKV mmkv = MMKV.mmkvWithID(MA_KV_APP_DATA, MMKV.SINGLE_PROCESS_MODE,MMKV_CRYPT_KEY, getAppStoragePath(SAVE_FOR_APP_STORAGE_PATH));
        return mmkv == null ? MMKV.defaultMMKV() : mmkv;
    }

    /**
     * Runs on the main thread. It sends nothing if the web view has been garbage-collected or the
     * callback id is empty, so tasks that finish after the view is gone reach no page.
     */
    private void requestJsMethod(String jsCallBack, Map<String, Object> params, TypeStatus statusEnum, boolean fromQuickJs) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView view = mWebViewReference.get();
        if (view == null || TextUtils.isEmpty(jsCallBack)) {
            return;
        }
        BridgeUtil.requestJsMethod(view, jsCallBack, params, statusEnum.status(), statusEnum.message(), fromQuickJs);
        // The status message is logged at error level for every result, SUCCESS included.
        LogUtils.e(statusEnum.message());
    }

}
