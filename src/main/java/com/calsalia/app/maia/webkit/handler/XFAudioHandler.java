/*
 * Handles the page's "/recordToText" bridge call, which records speech and returns the recognised
 * text to a JavaScript callback. handler resolves the hosting FragmentActivity, then
 * startAudioRecord checks storage and microphone permissions, asking for them through
 * RxPermissions when needed, before startRecordAfterGetPermissions starts IFlyService recognition.
 * Each request copies the current mMessage into a local so its callbacks report to JavaScript with
 * that request's isInvokeFromQuickJs flag. The recognition callbacks also track the last recorded
 * file in audioFilePath, clearing it on cancel or error.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class XFAudioHandler implements IBridgehandler, IBridgehandlerRefresh {
    private WeakReference<IMaiaWebView> webViewReference;
    public static final String HANDLER_NAME = "XFAudio";
    private static final String RECORD_TO_TEXT = "/recordToText";
    //    科大讯飞的appKey
    private String appKey;

    /**
     * All three must be granted; checkPermissionAllGranted fails on the first one missing.
     */
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"};

    //    语音文件的地址
    private String audioFilePath;
    /**
     * Holds the latest message; each request keeps its own message so its callbacks read
     * isInvokeFromQuickJs from the message that started it.
     */
    private Message mMessage;

    public XFAudioHandler(IMaiaWebView webView, String appKey) {
        webViewReference = new WeakReference<>(webView);
        this.appKey = appKey;
    }

    /**
     * Returns false when the message, query map, web view or FragmentActivity is missing, or the
     * path is not "/recordToText".
     */
    @Override
    public boolean handler(Message mMessage) {
        if (mMessage == null) {
            return false;
        }
        this.mMessage = mMessage;
//        接受到的参数
        Map<String, String> queryMap = mMessage.getQueryMap();
        if (queryMap == null) {
            return false;
        }
        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return false;
        }
        FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }
//        path类型
        String path = mMessage.getPath();
        switch (path) {
            case RECORD_TO_TEXT: //调取录音并转换为文字
                startAudioRecord(activity, queryMap);
                break;
            default:
                return false;
        }
        return true;
    }

    private void startAudioRecord(FragmentActivity activity, Map<String, String> queryMap) {
        final Message message = mMessage;
        // Runtime permission prompts exist only from Android 6.0 (API 23); below that, or when
        // everything is already granted, recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            new RxPermissions(activity).request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Throwable {
                    if (aBoolean) {
                        // Another request may have replaced mMessage while the dialog was open;
                        // restoring this request's message lets startRecordAfterGetPermissions
                        // capture the right one.
                        mMessage = message;
                        startRecordAfterGetPermissions(activity, queryMap);
                    } else {
                        // Denial of any permission reports code 1000 and no recording starts.
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "未开启麦克风权限", message.isInvokeFromQuickJs());
                    }
                }
            });
        } else {
            startRecordAfterGetPermissions(activity, queryMap);
        }
    }

    private void startRecordAfterGetPermissions(FragmentActivity activity, Map<String, String> queryMap) {
        final Message message = mMessage;
        IFlyService iFlyService = RouteProvider.getInstance().getService(IFlyService.class);
        // Without the recognition module registered, only a log line is written and the page's
        // callback is not invoked.
        if (iFlyService == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.ifly:maia-ifly: ${xxx}\" in your build.gradle");
            return;
        }
        iFlyService.startTextRecognition(activity, new IFlyService.AudioIFlyCallback() {
            @Override
            public void onAudioStart() {

            }

            @Override
            public void onAudioEnd(String filePath) {
                audioFilePath = filePath;
            }

            @Override
            public void onSubmit(String text) {
                Map<String, Object> data = new HashMap<>();
                data.put("text", text);
                Map<String, Object> result = new HashMap<>();
                // The page receives code 0 with a result shaped as {"data":{"text":...}}.
                result.put("data", data);
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), result, 0, "成功", message.isInvokeFromQuickJs());
            }

            @Override
            public void onCancel() {
                audioFilePath = null;
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "已取消", message.isInvokeFromQuickJs());
            }

            @Override
            public void onError(int code, String msg) {
                audioFilePath = null;
                // The service's code and message are joined with a comma, so code 5 and "timeout"
                // arrive as "5,timeout" under code 2000.
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 2000, code + "," + msg, message.isInvokeFromQuickJs());
            }
        });
    }


    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Checked against the application context, so no activity is needed.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        this.appKey = appKey;
    }
}
