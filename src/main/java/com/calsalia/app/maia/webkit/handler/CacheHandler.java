/*
 * Handles "resource" bridge messages whose path is /delete, and reports the result to a page
 * callback. A request can remove a single file, the mini-program cache for the current app key, or
 * one category of cached resources. handler checks the message and finds the hosting
 * FragmentActivity through the WebView. From Android M up it first requests storage read and write
 * permissions through RxPermissions; below that it acts at once. deleteResource validates the
 * query and dispatches to a delete helper, and each BridgeCacheHelper callback ends in
 * requestJsMethod, which relies on mMessage having been set by handler.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.cache.BridgeCacheHelper;
import com.calsalia.app.maia.webkit.cache.BridgeCacheType;
import com.calsalia.app.maia.webkit.cache.CacheClearCallback;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：删除资源的消息处理器，包括但不限于：
 * 1、删除特定文件
 * 2、删除小程序缓存
 * 3、删除下载文件
 * 4、删除图片
 * 5、删除压缩包
 * 6、删除语音
 * 7、删除视频
 **/
public class CacheHandler implements IBridgehandler, IBridgehandlerRefresh {

    public static final String HANDLER_NAME = "resource";
    /**
     * 标识WebView弱引用；
     */
    private WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Last message received; requestJsMethod reads its isInvokeFromQuickJs flag, so a reply sent
     * after a newer message arrived uses the newer message's flag.
     */
    private Message mMessage;
    /**
     * 删除
     */
    private static final String DELETE = "/delete";
    /**
     * App key that scopes every BridgeCacheHelper call; it is read when a deletion starts, which
     * after a permission prompt is when the user answers.
     */
    private String mAppKey;


    /**
     * The WebView is held only weakly; once it is collected, handler returns false and no replies
     * are sent.
     */
    public CacheHandler(IMaiaWebView webViewReference, String appKey) {
        this.mWebViewReference = new WeakReference<>(webViewReference);
        this.mAppKey = appKey;
    }

    /**
     * Returns false for a null message, a WebView that is gone or is not a View, or a missing or
     * destroyed FragmentActivity; otherwise returns the result of the permission path or of direct
     * dispatch.
     */
    @Override
    public boolean handler(Message message) {
        if (null == message) {
            return false;
        }
        mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }
        // The instanceof test also fails when the weak reference has been cleared, since get()
        // then returns null.
        if (!(mWebViewReference.get() instanceof View)) {
            return false;
        }
        FragmentActivity activity = ActivityUtils.findActivity((View) mWebViewReference.get(), FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity) || message == null ) return false;
        //低版本不做运行时权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return handlerMessage(message);
        }
        // Created for each message on the activity found above, because RxPermissions works
        // against a FragmentActivity.
        RxPermissions rxPermissions = new RxPermissions(activity);
        return handlerMessageAfterRequestPermission(rxPermissions, message);
    }


    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : " + mAppKey + " => " + appKey);
        mAppKey = appKey;
    }

    @SuppressLint("CheckResult")
    private boolean handlerMessageAfterRequestPermission(RxPermissions rxPermissions, Message message) {
        // Only /delete triggers a permission request; any other path returns false without a
        // prompt.
        if (!DELETE.equals(message.getPath())) {
            return false;
        }
        // The request finishes asynchronously and true is returned as soon as the path matches, so
        // the caller learns only that the message was accepted, not that anything was deleted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // Stored again so the reply uses this message's QuickJs flag even if
                            // another message arrived while the prompt was open.
                            mMessage = message;
                            handlerMessage(message);
                        } else {
                            // On refusal only a toast asking to enable the permission is shown;
                            // the page callback is not called.
                            MainThreadPostUtils.toast("请开启权限");
                        }
                    }
                });
        return true;
    }

    private boolean handlerMessage(Message message) {
        String path = message.getPath();
        switch (path) {
            case DELETE:
                deleteResource(message.getQueryMap());
                return true;
            default:
                return false;
        }
    }

    /**
     * 方法功能:删除指定资源
     * <p>
     * 参数说明:filePath 目标文件路径,resourceType 目标文件类型
     *
     * @return: 无
     */
    private void deleteResource(Map<String, String> params) {
        // A missing or empty query returns with no reply, since the callback name would come from
        // the same map.
        if (params == null || params.isEmpty()) {
            return;
        }
        final String callBack = params.get("callback");
        String resourceType = params.get("resourceType");
        // resourceType must be a non-empty integer string; for example "abc" is answered with
        // PARAM_RESOURCE_TYPE_ERROR and no data.
        if (TextUtils.isEmpty(resourceType) || !StringUtils.isIntegerNumber(resourceType)) {
            requestJsMethod(callBack, null, CacheStatus.Delete.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        int type = Integer.valueOf(resourceType).intValue();
        // Valid codes are 0 to 6, matching the switch cases; "7" or "-1" get the same type error.
        if (type < 0 || type > 6) {
            requestJsMethod(callBack, null, CacheStatus.Delete.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        String filePath = params.get("filePath");
        // Only type 0 needs filePath: resourceType=0 without it replies PARAM_FILE_PATH_ERROR,
        // while resourceType=3 ignores filePath.
        if (Integer.valueOf(resourceType) == 0 && TextUtils.isEmpty(filePath)) {
            requestJsMethod(callBack, null, CacheStatus.Delete.PARAM_FILE_PATH_ERROR);
            return;
        }
        switch (Integer.valueOf(resourceType)) {
            //单个文件
            case 0:
                deleteTargetFile(callBack, filePath);
                break;
            //小程序占用空间
            case 1:
                deleteLightApp(callBack);
                break;
            //下载文件
            case 2:
                delete(callBack, BridgeCacheType.DOWNLOAD);
                break;
            //图片
            case 3:
                delete(callBack, BridgeCacheType.PHOTO);
                break;
            //压缩包
            case 4:
                delete(callBack, BridgeCacheType.ZIP);
                break;
            //语音
            case 5:
                delete(callBack, BridgeCacheType.AUDIO);
                break;
            //视频
            case 6:
                delete(callBack, BridgeCacheType.VIDEO);
                break;
            // Not reached, because the range check above already limits the code to 0 to 6.
            default:
                break;
        }
    }

    /**
     * 方法功能:删除目标文件
     * <p>
     * 参数说明:callBack 网页回调方法,fileType 目标文件路径
     *
     * @return: 无
     */
    private void deleteTargetFile(String callBack, String fileType) {
        // The scheme prefix is removed from the page-supplied path before BridgeCacheHelper clears
        // that file under mAppKey.
        String filePath = BridgeUtil.getFilePathWithoutScheme(fileType);
        BridgeCacheHelper.clearFile(mAppKey, filePath, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                // Success replies with result=true and SUCCESS; failure replies with result=false
                // and FAIL, the same shape used by the other delete helpers.
                Map<String, Object> map = new HashMap<>();
                map.put("result", true);
                requestJsMethod(callBack, map, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String errorMsg) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", false);
                requestJsMethod(callBack, map, CacheStatus.Delete.FAIL);
                // When the helper's error text equals the generic FAIL message it is logged once;
                // any other text is appended after it.
                if (TextUtils.equals(errorMsg, CacheStatus.Delete.FAIL.message())) {
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                } else {
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + errorMsg);
                }
            }
        });
    }

    private void deleteLightApp(String callBack) {
        // Clears all cache held for the current app key, with no resource type filter.
        BridgeCacheHelper.clear(mAppKey, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> map = new HashMap<>();
                map.put("result", true);
                requestJsMethod(callBack, map, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String errorMsg) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", false);
                requestJsMethod(callBack, map, CacheStatus.Delete.FAIL);
                if (TextUtils.equals(errorMsg, CacheStatus.Delete.FAIL.message())) {
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                } else {
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + errorMsg);
                }
            }
        });
    }

    /**
     * 方法功能:删除特定资源类型文件
     * <p>
     * 参数说明:callBack 删除负责js回调，cacheType 缓存类型
     *
     * @return:
     */
    private void delete(String callBack, BridgeCacheType cacheType) {
        // Clears only the given resource category under the current app key.
        BridgeCacheHelper.clear(mAppKey, cacheType, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> map = new HashMap<>();
                map.put("result", true);
                requestJsMethod(callBack, map, CacheStatus.Delete.SUCCESS);
                LogUtils.e(CacheStatus.Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String errorMsg) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", false);
                requestJsMethod(callBack, map, CacheStatus.Delete.FAIL);
                if (TextUtils.equals(errorMsg, CacheStatus.Delete.FAIL.message())) {
                    LogUtils.e(CacheStatus.Delete.FAIL.message());
                } else {
                    LogUtils.e(CacheStatus.Delete.FAIL.message() + "," + errorMsg);
                }
            }
        });
    }

    /**
     * Sends the status code, message and optional data to the named page function. It does nothing
     * when the WebView is gone or the callback name is empty, so a request without a callback
     * deletes silently.
     */
    private void requestJsMethod(String callBack, Map<String, Object> map, TypeStatus status) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null || TextUtils.isEmpty(callBack)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView, callBack, map, status.status(), status.message(), mMessage.isInvokeFromQuickJs());
        LogUtils.e(status.message());
    }
}
