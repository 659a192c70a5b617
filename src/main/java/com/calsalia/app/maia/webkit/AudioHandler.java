/*
 * Lets page script start an audio recording, optionally with speech-to-text, and reports the
 * outcome to a JavaScript callback named in the message. handler checks the message, the softly
 * held web view and its FragmentActivity, then dispatches the "/record" path. Storage and
 * microphone permissions are checked or requested next. Then the AudioService found through
 * RouteProvider records into the audio folder of the current app key. Codes sent back are 0 for
 * success, 1000 for denied permission, 1 for a missing token and 1001 for a cancel; any other code
 * comes from the service.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 录音功能处理类
 */
public class AudioHandler implements IBridgehandler, IBridgehandlerRefresh {

    public static final String HANDLER_NAME = "audio";
    private static final String RECORD = "/record";
    /**
     * All three are requested together, and RxPermissions emits true only if every one is granted.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * A soft reference lets the web view be collected. Callbacks read it again when they fire, so
     * the value passed to BridgeUtil may be null.
     */
    private SoftReference<IMaiaWebView> webViewReference;
    /**
     * Read when a recording starts, to choose the target folder; replaced by notifyDataSetChanged.
     */
    private String appKey;
    /**
     * Used only in text mode. onSummit writes it and onCancel clears it, then onResult reads it.
     * It is shared by every recording this handler starts.
     */
    private String audioFilePath;

    public AudioHandler(IMaiaWebView webView, String appKey) {
        this.webViewReference = new SoftReference<>(webView);
        this.appKey = appKey;
    }

    @Override
    public void handler(final Message message) {
        // Each missing piece ends the call silently, with no JavaScript callback.
        if(message==null){
            return;
        }
        final Map<String, String> paramsMap = message.getQueryMap();
        if(paramsMap==null){
            return;
        }

        final IMaiaWebView webView = webViewReference.get();
        if(webView==null){
            return;
        }

        final FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if(activity==null){
            return;
        }

        // Only "/record" is handled; other paths do nothing.
        switch (message.getPath()){
            case RECORD:
                startAudioRecord(activity, paramsMap);
                break;
        }
    }

    private void startAudioRecord(final FragmentActivity activity, final Map<String, String> paramsMap) {
        // Below API 23 permissions are granted at install, so recording starts at once. On later
        // versions it starts directly only when all three are already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermissionAllGranted()) {
            startRecordAfterGetPermissions(activity, paramsMap);
        }else {
            RxPermissions rxPermission = new RxPermissions(activity);
            // The answer arrives later, so the denial branch reads webViewReference again rather
            // than using the web view checked in handler.
            rxPermission.request(PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Throwable {
                            if (granted) {
                                startRecordAfterGetPermissions(activity, paramsMap);
                            } else {
                                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), null, 1000, "未开启麦克风权限");
                            }
                        }
                    });
        }
    }

    /**
     * 获取权限后继续进行录制
     * */
    private void startRecordAfterGetPermissions(final FragmentActivity activity, final Map<String, String> paramsMap){
        AudioService audioService = RouteProvider.getInstance().getService(AudioService.class);
        // A null service means the audio module is not built into the app. The error is logged and
        // the page gets no callback.
        if (audioService == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.audio:maia-audio: ${xxx}\" in your build.gradle");
            return;
        }

        // 是否转文字
        if (TextUtils.equals(paramsMap.get("autoText"), String.valueOf(1))) {
            // 此处 token 从 paramsMap 中取
            final String token = paramsMap.get("token");
            // A missing token is reported with code 1 before any recording starts.
            if (TextUtils.isEmpty(token)){
                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), null, 1, "token传参非法");
                return;
            }
            audioService.startRecordAndTextRecognition(activity, token,
                    BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.AUDIO), new AudioService.AudioRecordCallback() {
                        @Override
                        public void onAudioStart() {
                        }

                        @Override
                        public void onAudioEnd(String path) {
                        }


                        @Override
                        public void onSummit(String path, int code, String message) {
                            // The path is only stored here, not reported. In text mode the page
                            // hears back only through onResult, which adds this path.
                            audioFilePath = path;
                        }

                        @Override
                        public void onCancel() {
                            audioFilePath = null;
                        }
                    }, new AudioService.AudioRecognitionCallback() {
                        @Override
                        public void onResult(String text, int code, String message) {
                            if (code == 0) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("text", text);
                                // This is the path the latest onSummit stored, or null after a
                                // cancel.
                                data.put("audioPath", BridgeUtil.encodePhotoPath(audioFilePath));
                                Map<String, Object> result = new HashMap<>();
                                result.put("data", data);
                                // 转文字成功触发JS回调, 成功回调方式
                                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), result, 0, "成功");
                            } else {
                                // 转文字失败触发 JS 回调，失败回调方式
                                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), null, code, message);
                            }
                        }
                    });
        } else {
            RouteProvider.getInstance().getService(AudioService.class).startRecord(activity,
                    BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.AUDIO), new AudioService.AudioRecordCallback() {
                        @Override
                        public void onAudioStart() {
                        }

                        @Override
                        public void onAudioEnd(String path) {
                        }

                        @Override
                        public void onSummit(String path, int code, String message) {
                            // On code 0 the encoded path is sent as {data:{audioPath:...}} with
                            // code 0. Any other code and its message go to the page unchanged.
                            if (code == 0) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("audioPath", BridgeUtil.encodePhotoPath(path));
                                Map<String, Object> result = new HashMap<>();
                                result.put("data", data);
                                // 录制成功触发JS回调, 成功回调方式
                                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), result, 0, "成功");
                            } else {
                                // 录制失败触发 JS 回调，失败回调方式
                                BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), null, code, message);
                            }
                        }


                        @Override
                        public void onCancel() {
                            //录音取消，触发JS回调，取消回调方式
                            BridgeUtil.requestJsMethod(webViewReference.get(), paramsMap.get("callback"), null, 1001, "已取消");
                        }
                    });
        }
    }

    /**
     * The new key affects recordings started later; a recording already running keeps the folder
     * chosen at its start.
     */
    @Override
    public void notifyDataSetChanged(String appKey) {
        this.appKey = appKey;
    }

    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS){
            // Checked against the application context, so the answer does not depend on which
            // activity is showing.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
