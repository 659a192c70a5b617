/*
 * Handles the "/open" path, which opens a local file through OpenFileProvider using the fileUrl
 * query parameter after the iceassets:/ prefix is stripped. A missing fileUrl is reported to the
 * page through the JavaScript callback it names, and nothing is opened. The last message handled
 * is kept in a field so that the callback helpers can read whether it came from QuickJs.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.core.common.OpenFileProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OpenFileHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "file";
    private static final String OPEN_FILE = "/open";

    private WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * The context is held strongly and only the web view weakly. mMessage is overwritten on every
     * non-null handler call and read by requestJsMethod.
     */
    private Context mContext;
    private Message mMessage;
    private static final String SCHEME = "iceassets:/";

    public OpenFileHandler(Context context, IMaiaWebView webView) {
        this.mWebViewReference = new WeakReference<>(webView);
        mContext = context;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }

        mMessage = message;

        String path = message.getPath();
        switch (path) {
            case OPEN_FILE:
                // Unlike a missing fileUrl, a missing query map returns false and sends no
                // callback.
                if (mMessage.getQueryMap() == null) {
                    return false;
                }

                String fileUrl = mMessage.getQueryMap().get("fileUrl");
                if (TextUtils.isEmpty(fileUrl)) {
                    String callback = message.getQueryMap().get("callback");
                    requestJsMethod(callback, DownloadStatus.Status.PARAM_OPEN_FILE_ERROR);
                    return true;
                }

                if (fileUrl.startsWith(SCHEME)) {
                    fileUrl = fileUrl.replace(SCHEME, "");
                }

                OpenFileProvider.getInstance().openFile(mContext, new File(fileUrl));
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * 执行 js 回调方法
     *
     * @param callback js 方法名
     * @param status   状态码
     */
    private void requestJsMethod(String callback, TypeStatus status) {
        // Passes no data key, so the callback receives an empty data map together with the status.
        requestJsMethod(callback, null, null, status);
    }

    /**
     * 执行 js 回调方法
     *
     * @param callback js 方法名
     * @param status   状态码
     */
    private void requestJsMethod(String callback, String dataKey, Object data, TypeStatus status) {
        // Returns silently if the web view has been collected, is not a View, or callback is
        // empty. dataKey is added only when non-empty, and the status code and message are sent
        // only when status is non-null.
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) {
            return;
        }
        if (webView instanceof View) {
            if (webView != null && !TextUtils.isEmpty(callback)) {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                if (!TextUtils.isEmpty(dataKey)) {
                    dataMap.put(dataKey, data);
                }
                if (status != null) {
                    BridgeUtil.requestJsMethod(webView, callback, dataMap, status.status(), status.message(), mMessage.isInvokeFromQuickJs());
                } else {
                    BridgeUtil.requestJsMethod(webView, callback, dataMap, mMessage.isInvokeFromQuickJs());
                }
            }
        }

    }

}
