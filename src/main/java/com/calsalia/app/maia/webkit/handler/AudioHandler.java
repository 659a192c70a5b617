/*
 * Serves the web bridge's audio calls: a message whose path is "/record" starts a microphone
 * recording and reports the outcome to the page's JavaScript callback named by the "callback"
 * query value. handler checks the message, its query map, the weakly held web view and its hosting
 * FragmentActivity. startAudioRecord then asks for the permissions in PERMISSIONS on API 23 and up
 * when any is missing, and startRecordAfterGetPermissions hands off to the routed AudioService.
 * With autoText equal to "1" the recording is also turned into text using the caller's token;
 * otherwise only the saved file path is returned. The current appKey, replaceable through
 * notifyDataSetChanged, picks the directory files are written to.
 */
package com.calsalia.app.maia.webkit.handler;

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
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AudioHandler implements IBridgehandler, IBridgehandlerRefresh {

    private static final String RECORD = "/record";
    public static final String HANDLER_NAME = "audio";
    /**
     * Held weakly so a registered handler does not keep the view alive; replies call get() at
     * reply time and pass along whatever it returns, null included.
     */
    private WeakReference<IMaiaWebView> webViewReference;
    /**
     * Read by startAudioRecord and startRecordAfterGetPermissions as the request being served;
     * each copies it to a local on entry.
     */
    private Message mMessage;
    private String appKey;
    /**
     * Set by onSummit in the auto-text flow and read by the recognition onResult; onCancel clears
     * it to null. It is shared by every recording this handler starts.
     */
    private String audioFilePath;

    public AudioHandler(IMaiaWebView webView, String appKey) {
        webViewReference = new WeakReference<>(webView);
        this.appKey = appKey;
    }

    @Override
    public boolean handler(Message message) {
        // Each early false return leaves the message unhandled and sends no JavaScript reply.
        if (message == null) {
            return false;
        }
        // Overwritten on every call; each recording captures the message current when it starts
        // and its callbacks read isInvokeFromQuickJs from that message.
        mMessage = message;
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null) {
            return false;
        }
        IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return false;
        }
        // Both the permission request and the recorder need a FragmentActivity, so a web view
        // hosted by any other kind of activity is rejected here.
        FragmentActivity context = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if (context == null) {
            return false;
        }
        switch (message.getPath()) {
            case RECORD:
                startAudioRecord(context, queryMap);
                break;
            default:
                return false;
        }
        return true;
    }

    private void startAudioRecord(FragmentActivity activity, final Map<String, String> queryMap) {
        // Captured before any asynchronous step so the reply flags still belong to this request
        // even if another call replaces mMessage while the permission dialog is open.
        final Message requestMessage = mMessage;
        // Below API 23 permissions are granted at install, so the check is skipped; on later
        // versions the dialog appears only when at least one of PERMISSIONS is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean s) throws Throwable {
                    // The request emits true only when every requested permission is granted; any
                    // denial replies with code 1000.
                    if (s) {
                        // Restored because startRecordAfterGetPermissions reads mMessage, which a
                        // later handler call may have overwritten meanwhile.
                        mMessage = requestMessage;
                        startRecordAfterGetPermissions(activity, queryMap);//申请的权限全部允许
                    } else {
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000, "未开启麦克风权限", requestMessage.isInvokeFromQuickJs());
                    }
                }
            });
        } else {
            startRecordAfterGetPermissions(activity, queryMap);
        }
    }

    private void startRecordAfterGetPermissions(FragmentActivity activity, final Map<String, String> queryMap) {
        final Message requestMessage = mMessage;
        AudioService audioService = RouteProvider.getInstance().getService(AudioService.class);
        // Without the audio service nothing is sent back to the page; the problem is only logged.
        if (audioService == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.audio:maia-audio: ${xxx}\" in your build.gradle");
            return;
        }
        // Speech-to-text runs only when autoText is exactly "1"; "true", "01" or a missing value
        // fall through to plain recording.
        if (TextUtils.equals(queryMap.get("autoText"), String.valueOf(1))) {
            final String token = queryMap.get("token");
            // An empty or absent token ends the request with code 1 before any recording starts.
            if (TextUtils.isEmpty(token)) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1, "token传参非法", mMessage.isInvokeFromQuickJs());
                return;
            }
            audioService.startRecordAndTextRecognition(activity, token, BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.AUDIO), new AudioService.AudioRecordCallback() {
                @Override
                public void onCancel() {
                    audioFilePath = null;
                }

                @Override
                public void onSummit(String fileName, int code, String message) {
                    audioFilePath = fileName;
                }

                @Override
                public void onAudioEnd(String fileName) {
                }

                @Override
                public void onAudioStart() {
                }
            }, new AudioService.AudioRecognitionCallback() {
                @Override
                public void onResult(String result, int code, String message) {
                    // Code 0 builds {data: {text, audioPath}}; any other code and message from the
                    // service are passed through unchanged.
                    if (code == 0) {
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("text", result);
                        // Uses whatever onSummit stored last; if onSummit has not run for this
                        // recording, or onCancel ran, the encoded path is from an earlier
                        // recording or null.
                        dataMap.put("audioPath", BridgeUtil.encodePhotoPath(audioFilePath));
                        Map<String, Object> interactiveMap = new HashMap<>();
                        interactiveMap.put("data", dataMap);
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), interactiveMap, 0, "成功", requestMessage.isInvokeFromQuickJs());
                    } else {
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, code, message, requestMessage.isInvokeFromQuickJs());
                    }
                }
            });
        } else {
            RouteProvider.getInstance().getService(AudioService.class).startRecord(activity, BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.AUDIO), new AudioService.AudioRecordCallback() {
                @Override
                public void onCancel() {
                    // Cancelling a plain recording replies with code 1001, unlike the auto-text
                    // flow, where cancel only clears audioFilePath.
                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001, "已取消", requestMessage.isInvokeFromQuickJs());
                }

                @Override
                public void onSummit(String fileName, int code, String message) {
                    // Code 0 returns {data: {audioPath}} with the encoded file name; any other
                    // code is forwarded with the service's message.
                    if (code == 0) {
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("audioPath", BridgeUtil.encodePhotoPath(fileName));
                        Map<String, Object> interactiveMap = new HashMap<>();
                        interactiveMap.put("data", dataMap);
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), interactiveMap, 0, "成功", requestMessage.isInvokeFromQuickJs());
                    } else {
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, code, message, requestMessage.isInvokeFromQuickJs());
                    }
                }

                @Override
                public void onAudioEnd(String fileName) {
                    //录制结束回调
                }

                @Override
                public void onAudioStart() {
                    //录制开始回调
                }
            });
        }

    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        // Only recordings started afterwards see the new key, since the output directory is
        // resolved from appKey when a recording begins.
        this.appKey = appKey;
    }

    /**
     * Storage access is requested together with the microphone, so a denial of any one of the
     * three blocks recording.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Checks against the application context; the first permission not granted ends the
            // loop with false.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
