/*
 * Handles the "/delete" bridge path by clearing cached resources for the light app keyed by
 * mAppKey and reporting the outcome to a JavaScript callback. handler finds the hosting
 * FragmentActivity from the web view; on API 23 and above it first requests storage read and write
 * permission through RxPermissions, and below that it dispatches directly. deleteResource
 * validates resourceType (0 to 6) and filePath, then maps the type to a single-file delete, a
 * whole-app clear or a clear of one BridgeCacheType through BridgeCacheHelper. Replies go through
 * the private requestJsMethod, which sends a TypeStatus code and message. notifyDataSetChanged
 * replaces the key that later deletes use.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.cache.BridgeCacheHelper;
import com.calsalia.app.maia.webkit.cache.BridgeCacheType;
import com.calsalia.app.maia.webkit.cache.CacheClearCallback;
import com.calsalia.app.maia.webkit.common.TypeStatus;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CacheHandler implements IBridgehandler ,IBridgehandlerRefresh{
    public static final String HANDLER_NAME = "resource";
    private static final String DELETE = "/delete";
    private SoftReference<IMaiaWebView> mWebViewReference;
    /**
     * The key that scopes every BridgeCacheHelper call made by this handler; notifyDataSetChanged
     * can replace it between messages.
     */
    private String mAppKey;

    public CacheHandler(IMaiaWebView webView, String appKey) {
        mWebViewReference = new SoftReference<>(webView);
        mAppKey = appKey;
    }

    @Override
    public void handler(Message message) {
        if (mWebViewReference == null) {
            return;
        }
        // Only a web view that is an Android View can lead to its activity; any other
        // implementation, or a cleared reference, makes the message be ignored.
        if (mWebViewReference.get() instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity((View) mWebViewReference.get(), FragmentActivity.class);
            if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (message == null)
                return;
            // Runtime permission requests exist only from API 23 (M), so older devices skip
            // straight to handling the message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                handlerMessage(message);
            } else
                handlerMessageAfterRequestPermission(new RxPermissions(activity), message);
        }
    }
    @Override
    public void notifyDataSetChanged(String path) {
        LogUtils.i("appKey : "+mAppKey+" => "+path);
        // The incoming path becomes the new app key, so deletes that follow act on that app's
        // cache.
        mAppKey = path;
    }

    private void handlerMessageAfterRequestPermission(RxPermissions rxPermissions, Message message) {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // If permission is denied, the user gets a toast and the page gets no
                        // callback.
                        if (aBoolean)
                            handlerMessage(message);
                        else
                            MainThreadPostUtils.toast("请开启权限");
                    }
                });
    }

    private void handlerMessage(Message message) {
        String path = message.getPath();
        switch (path) {
            case DELETE:
                deleteResource(message.getQueryMap());
                break;
            // Paths other than "/delete" are ignored without a reply.
            default:
        }

    }

    /**
     * A null or empty query map returns with no reply, because there is no callback name to
     * answer.
     */
    private void deleteResource(Map<String, String> queryMap) {
        if (queryMap == null || queryMap.isEmpty())
            return;
        String jsCallback = queryMap.get("callback");
        String bridgeCacheTypeStr = queryMap.get("resourceType");
        // resourceType must be present and an integer; for example "abc" is answered with
        // PARAM_RESOURCE_TYPE_ERROR.
        if (TextUtils.isEmpty(bridgeCacheTypeStr) || !StringUtils.isIntegerNumber(bridgeCacheTypeStr)) {
            requestJsMethod(jsCallback, null, CacheStatus.Delete.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        int bridgeCacheType= Integer.valueOf(bridgeCacheTypeStr);
        // Only 0 to 6 map to a delete action; "7" or "-1" gets the same resource-type error.
        if(bridgeCacheType < 0 || bridgeCacheType > 6){
            requestJsMethod(jsCallback, null, CacheStatus.Delete.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        String filePath = queryMap.get("filePath");
        // Type 0 deletes one file, so it alone requires filePath and answers PARAM_FILE_PATH_ERROR
        // without it.
        if (Integer.valueOf(bridgeCacheTypeStr) == 0 && TextUtils.isEmpty(filePath)) {
            requestJsMethod(jsCallback, null, CacheStatus.Delete.PARAM_FILE_PATH_ERROR);
            return;
        }
        // 0 deletes one file, 1 clears the whole app cache, and 2 to 6 clear DOWNLOAD, PHOTO, ZIP,
        // AUDIO and VIDEO respectively.
        switch (Integer.valueOf(bridgeCacheTypeStr)) {
            case 0:
                deleteTargetFile(jsCallback, filePath);
                break;
            case 1:
                deleteLightApp(jsCallback);
                break;
            case 2:
                delete(jsCallback, BridgeCacheType.DOWNLOAD);
                break;
            case 3:
                delete(jsCallback, BridgeCacheType.PHOTO);
                break;
            case 4:
                delete(jsCallback, BridgeCacheType.ZIP);
                break;
            case 5:
                delete(jsCallback, BridgeCacheType.AUDIO);
                break;
            case 6:
                delete(jsCallback, BridgeCacheType.VIDEO);
                break;
            default:
        }
    }

    private void deleteTargetFile(String jsCallback, String filePath) {
        // BridgeUtil strips any scheme prefix so the helper receives a plain file path.
        filePath = BridgeUtil.getFilePathWithoutScheme(filePath);
        BridgeCacheHelper.clearFile(mAppKey, filePath, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.FAIL);
                // The helper's message is appended to the log only when it differs from the
                // generic failure message, so the text is not repeated.
                if (TextUtils.equals(msg, CacheStatus.Delete.FAIL.message()))
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                else
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + msg);
            }
        });
    }

    private void deleteLightApp(String jsCallback) {
        // Unlike delete, no BridgeCacheType is given, so the helper clears the cache for the app
        // key as a whole.
        BridgeCacheHelper.clear(mAppKey, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.FAIL);
                if (TextUtils.equals(msg, CacheStatus.Delete.FAIL.message()))
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                else
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + msg);
            }
        });
    }

    /**
     * Clears one cache category for the app key and sends result true or false with the SUCCESS or
     * FAIL status.
     */
    private void delete(String jsCallback, BridgeCacheType bridgeCacheType) {
        BridgeCacheHelper.clear(mAppKey, bridgeCacheType, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, CacheStatus.Delete.FAIL);
                if (TextUtils.equals(msg, CacheStatus.Delete.FAIL.message()))
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                else
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + msg);
            }
        });
    }

    /**
     * Shared reply path for every outcome: it drops the reply when the web view is gone or the
     * callback name is empty, otherwise it sends the status code and message together with params.
     */
    private void requestJsMethod(String jsCallback, Map<String, Object> params, TypeStatus status) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView, jsCallback, params, status.status(), status.message());
        LogUtils.e(status.message());
    }
}
