/*
 * Serves the "video" bridge namespace for a web view, dispatching on the message path to
 * recording, playback or compression through a VideoService looked up at call time. Each path
 * validates its query parameters and answers bad input at once through BridgeUtil.requestJsMethod
 * with an error code. Otherwise it hands the service a callback that later answers the JavaScript
 * function named by the "callback" query key. Every reply carries the message's QuickJS flag so it
 * goes back the way the call arrived. The web view is held weakly, so a collected view makes the
 * handler decline the message.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 视频handler
 */
public class VideoHandler implements IBridgehandler {

    /**
     * 视频
     */
    public static final String HANDLER_NAME = "video";

    /***
     * callback code
     */
    private final int SUCCESS = 0;
    private final int PERMISSION = 1001;
    /**
     * Sent only by the recording path, when the user backs out.
     */
    private final int CANCEL = 1002;
    /**
     * Sent for a missing url on playback and compression, and for a malformed duration or editHide
     * on recording.
     */
    private final int URL_ERR = 1101;
    private final int DURATION_ERR = 1101;

    /**
     * 视频播放
     */
    private final static String PLAYBACK = "/playback";
    private final int PLAYBACK_FILE_NO_FIND_ERR = 1102;
    /***
     * 视频压缩
     */
    private final static String COMPRESS = "/compress";
    /**
     * Sent when maxSize is not an integer from 1 to 20480.
     */
    private final int COMPRESS_MAX_SIZE_ERR = 1102;
    /**
     * Sent when the compression service reports that the source video file cannot be found.
     */
    private final int COMPRESS_FILE_NO_FIND_ERR = 1103;
    private final int COMPRESS_ERR = 1104;

    /**
     * 视频录制
     */
    private final static String RECORDING = "/recording";

    /***
     * imaiaWebview弱引用
     */
    private WeakReference<IMaiaWebView> webViewReference;
    /**
     * Key of the calling app; it selects the per-app video folder that recordings are saved into.
     */
    private String appKey;
    /**
     * Overwritten with a fresh lookup on every recording, playback or compress call, and not read
     * anywhere else in this class.
     */
    private VideoService videoService;

    /**
     * VideoHandler
     *
     * @param view
     */
    public VideoHandler(IMaiaWebView view, String appKey) {
        // Weak, so the handler does not keep the web view alive; handler() checks the referent on
        // every call.
        webViewReference = new WeakReference<>(view);
        this.appKey = appKey;
    }

    /**
     * 视频处理
     */
    @Override
    public boolean handler(Message message) {
        // A null message, an empty query or a collected web view all return false before any
        // callback is sent, so JavaScript gets no reply in those cases.
        if (message == null) {
            return false;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }

        if (webViewReference == null) {
            return false;
        }
        // Taken into a strong local so the view stays reachable between this check and the service
        // callbacks, which capture it.
        final IMaiaWebView maiaWebView = webViewReference.get();
        if (maiaWebView == null) {
            return false;
        }
        String path = message.getPath();
        switch (path) {
            // 录像
            case RECORDING:
                // An absent or empty duration becomes 0 in the service call; e.g. "30" passes,
                // while "-5" or "abc" get URL_ERR.
                String duration = queryMap.get("duration"); //录像最大时长
                if (!TextUtils.isEmpty(duration) &&
                        (!StringUtils.isIntegerNumber(duration) || Integer.parseInt(duration) < 0)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, URL_ERR, "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }

                // When given, editHide must be 0 or 1; e.g. "2" fails the upper bound and gets
                // URL_ERR.
                String editHide = queryMap.get("editHide");
                if (!TextUtils.isEmpty(editHide) &&
                        (!StringUtils.isIntegerNumber(editHide)
                                || Integer.parseInt(editHide) < 0
                                || Integer.parseInt(editHide) > 1)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, URL_ERR, "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }

                // 录像保存路径
                String folder = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.VIDEO) + File.separator;
                // A missing service is only logged inside getService, so the JS callback is never
                // invoked and the call still returns true.
                videoService = getService();
                if (videoService != null) {
                    // editHide becomes a boolean: "1" gives true, while "0" or an absent value
                    // gives false, with 0 as the fallback to str2Int.
                    videoService.openVideoRecording(folder, TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration), StringUtils.str2Int(editHide, 0) > 0,
                            new VideoService.MaiaVideoRecordingCallback() {
                                @Override
                                public void onSuccess(String url,String thumbUrl) {
                                    Map<String,Object> map = new HashMap<>();
                                    // Paths are returned encoded with encodePhotoPath, while
                                    // fileSize is measured on the raw url with its scheme
                                    // stripped.
                                    map.put("saveUrl",BridgeUtil.encodePhotoPath(url));
                                    map.put("thumbUrl",BridgeUtil.encodePhotoPath(thumbUrl));
                                    map.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(url)));
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                            map, SUCCESS, "成功", message.isInvokeFromQuickJs());
                                }

                                @Override
                                public void onCancel() {
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                            null, CANCEL, "用户取消", message.isInvokeFromQuickJs());
                                }

                                @Override
                                public void onFail(int code, String errorMessage) {
                                    // The service's own code and text are not forwarded;
                                    // JavaScript always sees 1003 with a fixed message.
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                            null, 1003, "录制失败", message.isInvokeFromQuickJs());
                                }

                                @Override
                                public void onFailPermission() {
                                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                            null, PERMISSION, "用户未同意权限", message.isInvokeFromQuickJs());
                                }
                            });
                }
                return true;

            // 播放视频
            case PLAYBACK:
                // watermark and waterMarkColor are passed through unchecked and may be null.
                String url = queryMap.get("url");
                String watermark = queryMap.get("watermark");
                String waterMarkColor = queryMap.get("waterMarkColor");
                if (TextUtils.isEmpty(url)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, URL_ERR, "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }

                if (url.startsWith("iceassets://")) {
                    url = BridgeUtil.decodePhotoPath(url);
                }

                videoService = getService();
                if (videoService != null) {
                    // Playback reports only success or permission refusal; no other outcome
                    // reaches JavaScript from this callback.
                    videoService.openVideoPlayback(url, watermark, waterMarkColor, new VideoService.MaiaVideoPlaybackCallback() {
                        @Override
                        public void onSuccess() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    null, SUCCESS, "成功", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailPermission() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    null, PERMISSION, "用户未同意权限", message.isInvokeFromQuickJs());
                        }
                    });
                }
                return true;

            // 视频压缩
            case COMPRESS:
                String urlCompress = queryMap.get("url");
                String maxSize = queryMap.get("maxSize"); //压缩视频大小
                if (TextUtils.isEmpty(urlCompress)) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, URL_ERR, "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                // The accepted range is 1 to 20 * 1024 = 20480 inclusive; e.g. "0" or "20481" get
                // COMPRESS_MAX_SIZE_ERR.
                if (!StringUtils.isIntegerNumber(maxSize) ||
                        Integer.parseInt(maxSize) <= 0 ||
                        Integer.parseInt(maxSize) > 20 * 1024) {
                    BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                            null, COMPRESS_MAX_SIZE_ERR, "参数非法", message.isInvokeFromQuickJs());
                    return true;
                }
                videoService = getService();
                if (videoService != null) {
                    // The service is given a plain file path, so the scheme is stripped from the
                    // url first.
                    videoService.compressVideo(BridgeUtil.getFilePathWithoutScheme(urlCompress), Integer.parseInt(maxSize), new VideoService.MaiaVideoCompressCallback() {
                        // Start and progress events send nothing, so JavaScript hears only the
                        // final outcome.
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(float total, float current) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("url", BridgeUtil.encodePhotoPath(url));
                            map.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(url)));
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    map, SUCCESS, "成功", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailPermission() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    null, PERMISSION, "获取权限失败", message.isInvokeFromQuickJs());
                        }

                        @Override
                        public void onFailFileNoFind() {
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    null, COMPRESS_FILE_NO_FIND_ERR, "视频文件找不到", message.isInvokeFromQuickJs());
                        }

                        // On failure the original file's encoded url and size are reported with
                        // code SUCCESS, and the message is the service's text followed by its
                        // code.
                        @Override
                        public void onFail(int code, String errorMessage) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("url", BridgeUtil.encodePhotoPath(urlCompress));
                            map.put("fileSize", FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(urlCompress)));
                            BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"),
                                    map, SUCCESS, errorMessage + code, message.isInvokeFromQuickJs());
                        }
                    });
                }
                return true;
            // Any other path is left unhandled by returning false.
            default:
                return false;
        }
    }

    /**
     * Resolves VideoService through RouteProvider on each call; a null result means the video
     * module is not registered, which is logged and returned as null so that callers skip the
     * call.
     */
    private static VideoService getService() {
        VideoService videoService = RouteProvider.getInstance().getService(VideoService.class);
        if (videoService == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.videokit:maia-videokit: ${xxx}\" in your build.gradle");
        }
        return videoService;
    }
}
