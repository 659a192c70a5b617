/*
 * Runs the "/choosePhotoOrVideo" bridge route: once camera and storage permissions are granted it
 * opens a photo or video picker, then turns the picked items into photo or video entries for the
 * page's JavaScript callback. handler saves the query map and QuickJs flag in fields.
 * choosePhotoOrVideo and its follow-up validate "max" and launch the picker. The host must then
 * pass the activity result to onResultIntercept, which reads the same fields. The fragment is held
 * weakly and checked before each step, and failures are reported to the callback as a numeric code
 * and message.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.core.common.MediaFileProvider;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.model.ImageUrlModel;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  <pre>
 *     desc   : 媒体资源路由
 *  </pre>
 */
public class MediaHandler implements IBridgehandler {

    /**
     * 资源
     */
    public final static String HANDLER_NAME = "media";
    /**
     * 选择图片或视频
     */
    private final static String CHOOSE_PHOTO_OR_VIDEO = "/choosePhotoOrVideo";
    /**
     * 选择图片或视频的请求码
     */
    private final static int CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE = 1410;
    /**
     * Query key for the largest number of items to pick; accepted values are 1 to 9, and the
     * default is 1.
     */
    private final static String MAX = "max";
    private final WeakReference<JsBridgeFragment> fragmentReference;
    private boolean isInvokeFromQuickJs;


    /**
     * Shared between handler and onResultIntercept. Each new request overwrites it, so a result is
     * answered to the callback of the latest request. While it is still null, onResultIntercept
     * returns without replying.
     */
    private Map<String, String> queryMap;

    public MediaHandler(JsBridgeFragment webView) {
        fragmentReference = new WeakReference<>(webView);
    }


    @Override
    public boolean handler(Message message) {

        if (message == null) {
            return false;
        }

        HashMap<String, String> queryMap = message.getQueryMap();
        if (queryMap == null) {
            return false;
        }
        JsBridgeFragment fragment = fragmentReference.get();
        // Returns false without replying when the fragment is gone or its activity is destroyed,
        // so no picker is launched for a dead screen.
        if (null == fragment || ActivityUtils.isActivityDestroyed(fragment.getActivity())) {
            return false;
        }
        this.queryMap = queryMap;
        isInvokeFromQuickJs = message.isInvokeFromQuickJs();


        switch (message.getPath()) {
            case CHOOSE_PHOTO_OR_VIDEO:

                choosePhotoOrVideo(fragment);
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * 选择拍照或者相册或者视频
     */
    public void choosePhotoOrVideo(JsBridgeFragment jsBridgeFragment) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // If all three permissions are already held, the picker opens at once. Otherwise
        // RxPermissions asks the user and emits one combined result, and a denial is reported as
        // code 1001.
        if (PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), permissions)) {
            choosePhotoOrVideoAfterRequestPermissions(jsBridgeFragment);
            return;
        }
        new RxPermissions(jsBridgeFragment)
                .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Throwable {
                        if (granted) {
                            choosePhotoOrVideoAfterRequestPermissions(jsBridgeFragment);
                        } else {
                            BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1001, "获取权限失败", isInvokeFromQuickJs);
                        }
                    }
                });
    }

    public void choosePhotoOrVideoAfterRequestPermissions(JsBridgeFragment jsBridgeFragment) {
        String maxStr = queryMap.get(MAX);
        if (!TextUtils.isEmpty(maxStr)) {
            if (!StringUtils.isIntegerNumber(maxStr)) {
                BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1000, "max传参非法", isInvokeFromQuickJs);
                return;
            }
            int max = Integer.parseInt(maxStr);
            // Rejects counts outside 1..9: "0" or "10" get code 1000 without opening the picker,
            // as does any text that isIntegerNumber rejects.
            if (max <= 0 || max > 9) {
                BridgeUtil.requestJsMethod(jsBridgeFragment.getWebView(), queryMap.get("callback"), null, 1000, "max传参非法", isInvokeFromQuickJs);
                return;
            }
        } else {
            maxStr = String.valueOf(1);
        }

        // The fallback of 1 in str2Int matches the default set above. The limit is stored in
        // BridgeUtil before the picker starts.
        BridgeUtil.setMaxPicNum(StringUtils.str2Int(maxStr, 1));

        BridgeUtil.picPhotosOrVideos(jsBridgeFragment.getActivity(), CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE);
    }

    public void onResultIntercept(int requestCode, int resultCode, Intent intent) {
        JsBridgeFragment jsBridgeFragment = fragmentReference.get();
        if (null == jsBridgeFragment || ActivityUtils.isActivityDestroyed(jsBridgeFragment.getActivity())) {
            return;
        }
        IMaiaWebView fmWebView = jsBridgeFragment.getWebView();
        if (null == fmWebView) {
            return;
        }

        if (queryMap == null) return;

        // Other request codes are ignored. Any result other than RESULT_OK, such as the user
        // backing out, is reported as code 1002.
        if (CROP_SELECT_PHOTO_OR_VIDEO_REQUEST_CODE == requestCode) {
            if (resultCode != Activity.RESULT_OK) {
                BridgeUtil.requestJsMethod(fmWebView, queryMap.get("callback"), null, 1002, "用户取消", isInvokeFromQuickJs);
                return;
            }
            LogUtils.e("选择多张图片或视频（只能二选一）...");
            List<Uri> uriPicPhotos = BridgeUtil.getUriPicPhotos(intent);
            // Re-reads the fragment and checks its activity again, since that activity is passed
            // to getPath for each URI.
            JsBridgeFragment fragmentOld = fragmentReference.get();
            if (fragmentOld == null) {
                return;
            }
            FragmentActivity activity = fragmentOld.getActivity();
            if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (uriPicPhotos != null) {
                final List<ImageUrlModel> targetPhotoOrVideoUriList = new ArrayList<>();

                List<String> thirdLibPaths = new ArrayList<>();
                for (Uri uri : uriPicPhotos) {
                    String path = BridgeUtil.getPath(activity, uri);
                    thirdLibPaths.add(path);
                }
                // The reply is built only in onSuccess of VideoCreateThumb, after it has run over
                // every collected path.
                new ResourceHandler.VideoCreateThumb(thirdLibPaths, new ResourceHandler.VideoCreateThumb.Callback() {
                    @Override
                    public void onSuccess() {
                        for (String path : thirdLibPaths) {
                            String videoThumb = findVideoThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));

                            long time = getTime(path);
                            // Entries whose "_thumb.png" file is missing are dropped. If no entry
                            // has one, the page receives code 1000 instead of an empty list.
                            if (!TextUtils.isEmpty(videoThumb)) {
                                targetPhotoOrVideoUriList.add(new ImageUrlModel(BridgeUtil.encodePhotoPath(path), BridgeUtil.encodePhotoPath(videoThumb), time));
                            }
                        }
                        if (targetPhotoOrVideoUriList.size() > 0) {
                            Map<String, Object> jsData = new HashMap<>();
                            // The type comes from the first entry only: a video there yields type
                            // "1" with key "videos", and anything else yields type "0" with key
                            // "photos".
                            if (MediaFileProvider.isVideoFile(targetPhotoOrVideoUriList.get(0).getUrl())) {
                                //视频
                                jsData.put("type", "1");
                                jsData.put("videos", targetPhotoOrVideoUriList);
                            } else {
                                jsData.put("type", "0");
                                jsData.put("photos", targetPhotoOrVideoUriList);
                            }
                            BridgeUtil.requestJsMethod(fmWebView, queryMap.get("callback"), jsData, isInvokeFromQuickJs);
                        } else {
                            BridgeUtil.requestJsMethod(fmWebView, queryMap.get("callback"), null, 1000, "选择图片或视频失败，请重试", isInvokeFromQuickJs);
                        }
                    }
                }).execute();
            } else {
                BridgeUtil.requestJsMethod(fmWebView, queryMap.get("callback"), null, 1000, "选择图片或视频失败，请重试", isInvokeFromQuickJs);
            }
        }
    }

    /**
     * 根据视频路径找到视频缩略图，如果存在返回，否则返回null
     */
    public static String findVideoThumbnailPath(String videoFilePath) {
        // Returns null when the video itself is missing or has no extension, or when the thumbnail
        // is absent or not a regular file.
        File videoThumbnailFile = getVideoThumbnailFile(videoFilePath);
        if (videoThumbnailFile == null || !videoThumbnailFile.exists() || !videoThumbnailFile.isFile()) {
            return null;
        }
        return videoThumbnailFile.getAbsolutePath();
    }

    /**
     * Returns the file's last-modified time for a path with or without its scheme. It returns 0
     * when the path is empty, the file is missing, or the time is not positive.
     */
    public static long getTime(String path) {
        String filePathWithoutScheme = BridgeUtil.getFilePathWithoutScheme(path);
        if (TextUtils.isEmpty(filePathWithoutScheme)) {
            return 0;
        }
        File file = new File(filePathWithoutScheme);
        if (!file.exists()) {
            return 0;
        }
        long time = file.lastModified();
        if (time > 0) {
            return time;
        }
        return 0;
    }


    /**
     * Builds the thumbnail path beside the video by replacing the last extension: "/dcim/a.b.mp4"
     * gives "/dcim/a.b_thumb.png", while a name with no dot gives null.
     */
    private static File getVideoThumbnailFile(String videoFilePath) {
        File file = new File(videoFilePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String[] strArrayOfFileName = fileName.split("\\.");
        if (strArrayOfFileName.length < 2) {
            return null;
        }
        String suffix = strArrayOfFileName[strArrayOfFileName.length - 1];
        String pureFileName = fileName.substring(0, fileName.length() - suffix.length() - 1);
        return new File(file.getParent(), pureFileName + "_thumb.png");
    }
}
