/*
 * Turns web-page requests for a camera shot, an album pick, a multi-pick, audio or video into
 * Android activity launches, and returns the chosen files to the page's JavaScript callback as
 * JSON. handler validates the query options, asks for permissions and starts a picker with a
 * request code from 132 to 140. The host must then pass each activity result to onResultIntercept.
 * Images may be cropped, opened in an optional editor page and compressed through PictureProvider,
 * after which intermediate files are deleted and the gallery is refreshed. The message, imageUri
 * and imageUriCrop fields carry state from a request to its result.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.provider.PictureProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.RomUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.TypeStatus;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one web view to either an activity or a fragment, depending on the constructor used. Only
 * one request is tracked at a time: a second handler call before the first result arrives
 * overwrites message and imageUri. The earlier result is then answered with the later request's
 * callback and options.
 */
public class ResourceHandler implements IBridgehandler, IBridgehandlerRefresh {
    public static final String HANDLER_NAME = "photo";
    /**
     * Request paths matched against message.getPath(). CAMERA and MULTI_PHOTO also need the camera
     * permission. Only ALBUM enables the "details" check in validation and the details result
     * format in getLoadUrl.
     */
    private static final String MULTI_PHOTO = "/multiPhoto";
    private static final String ALBUM = "/album";
    private static final String CAMERA = "/camera";
    private static final String AUDIO = "/audio";
    private static final String VIDEO = "/video";
    /**
     * Base value. The codes below run from 132 (take photo) to 140 (crop of an album pick).
     * onResultIntercept reports a cancel to the page for every non-OK result inside that closed
     * range, so a new code must fall within it or that range check must be widened.
     */
    private static final int REQUEST_CODE = 131;
    private static final int TAKE_PHOTO_REQUEST_CODE = REQUEST_CODE + 1;
    private static final int SELECT_PHOTO_REQUEST_CODE = REQUEST_CODE + 2;
    private static final int SELECT_AUDIO_REQUEST_CODE = REQUEST_CODE + 3;
    private static final int SELECT_VIDEO_REQUEST_CODE = REQUEST_CODE + 4;
    /**
     * Chain for an editable capture: code 136 returns the camera shot, then cropPhoto(false)
     * launches the cropper with CROP_PHOTO_REQUEST_CODE (138). The album variant goes from
     * SELECT_CROP_PHOTO_REQUEST_CODE (137) to CROP_SELECT_PHOTO_REQUEST_CODE (140).
     */
    private static final int TAKE_CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 5;
    private static final int SELECT_CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 6;
    private static final int CROP_PHOTO_REQUEST_CODE = REQUEST_CODE + 7;
    /**
     * Multi-selection code. It is used for MULTI_PHOTO and for an album request whose max is above
     * 1. Its result skips cropping and editing.
     */
    private static final int THIRD_LIB_PHOTO_REQUEST_CODE = REQUEST_CODE + 8;
    private static final int CROP_SELECT_PHOTO_REQUEST_CODE = REQUEST_CODE + 9;
    /**
     * imageUri holds the camera target set by BridgeUtil.takePhoto, or the first picked album
     * item; the take-photo and crop results read it back. imageUriCrop holds the cropper output
     * returned by cropImageUri, and only the two crop result cases read it.
     */
    private Uri imageUri, imageUriCrop;
    /**
     * Selects the per-app directory from BridgeUtil.getOpenResourcesAbsolutePath. Edit targets and
     * compressed images are written there, and getTakePhotoTime parses file names only inside it.
     */
    private String appKey;
    /**
     * Latest request. Its query map supplies the JavaScript callback name and every option (edit,
     * max, advanced, quality, sizes, details, createThumb) that is read later while the activity
     * result is processed.
     */
    private Message message;
    private static final String MAX = "max";
    private static final String EDIT = "edit";
    /**
     * Soft references let the host and the web view be reclaimed. When they have been cleared,
     * handler, onResultIntercept and cropPhoto return without calling back to the page.
     */
    private SoftReference<FragmentActivity> activityReference;
    private SoftReference<Fragment> fragmentReference;
    private SoftReference<IMaiaWebView> webViewReference;

    /**
     * Fragment host: launches and permission requests go through the fragment. Whatever receives
     * the fragment's activity results must forward them to onResultIntercept. activityReference
     * stays null.
     */
    public ResourceHandler(@NonNull Fragment fragment, @NonNull IMaiaWebView webView, @NonNull String key) {
        this.fragmentReference = new SoftReference<>(fragment);
        this.webViewReference = new SoftReference<>(webView);
        this.appKey = key;
    }

    /**
     * Activity host. Wherever the host is looked up, activityReference takes priority over
     * fragmentReference, which stays null here.
     */
    public ResourceHandler(@NonNull FragmentActivity activity, @NonNull IMaiaWebView webView, @NonNull String key) {
        this.activityReference = new SoftReference<>(activity);
        this.webViewReference = new SoftReference<>(webView);
        this.appKey = key;
    }

    /**
     * Entry point for one bridge call. It stops silently when the web view is gone, is not a View,
     * or sits in a missing or destroyed FragmentActivity. Otherwise it records the message and
     * validates the options. A bad option is reported to the callback and nothing is launched.
     */
    @Override
    public void handler(final Message message) {
        if (webViewReference == null) {
            return;
        }
        final IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return;
        }
        if (!(webView instanceof View)) {
            return;
        }
        // The activity found here only gates liveness. Launches use the stored activity or
        // fragment instead.
        FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Stored before the null check and validation because jsCallBack and getLoadUrl read the
        // callback name from this field. A null message still replaces the previous one.
        this.message = message;
        if (message == null || message.getQueryMap() == null) {
            return;
        }
        // Example: max=12 yields PARAM_MAX_ERROR, and the page gets that status without a
        // permission prompt.
        ResourceStatus.Common status = getValidDataStatus(message.getQueryMap());
        if (status != ResourceStatus.Common.SUCCESS) {
            jsCallBack(webView, status);
            return;
        }
        // The activity host is used first, then the fragment. If both are cleared, the call ends
        // with no callback to the page.
        Object activityOrFragment = null;
        if (activityReference != null) {
            activityOrFragment = activityReference.get();
        }
        if (activityOrFragment == null && fragmentReference != null) {
            activityOrFragment = fragmentReference.get();
        }
        if (activityOrFragment == null) {
            return;
        }
        // 请求使用资源权限
        requestPermission(activityOrFragment, webView, message.getQueryMap());
    }

    /**
     * Later directory lookups use the new key. A result that is still pending builds its paths
     * when it runs, so it also uses the new key.
     */
    @Override
    public void notifyDataSetChanged(@NonNull String key) {
        LogUtils.i("appKey : " + appKey + " => " + key);
        this.appKey = key;
    }

    /**
     * The host must call this with every activity result. RESULT_OK results with this handler's
     * codes are processed here; image results finish asynchronously through the edit and resize
     * callbacks before the page is called. Other OK results, and every non-OK result, are posted
     * to EventBus as sticky ResultMessage events.
     */
    public void onResultIntercept(int requestCode, int resultCode, final Intent data) {
        if (webViewReference == null) {
            return;
        }
        final IMaiaWebView webView = webViewReference.get();
        if (webView == null) {
            return;
        }
        if (!(webView instanceof View)) {
            return;
        }
        FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE: {
                    LogUtils.e("点击了拍照...");
                    // imageUri was set by BridgeUtil.takePhoto when the camera was launched, so
                    // this case depends on the same instance having handled the request.
                    final String localFilePath = BridgeUtil.getPath(activity, imageUri);
                    final String localFilePathAbsolutePath = BridgeUtil.getFilePathWithoutScheme(localFilePath);
                    // getLoadUrl returns an empty string only when the request has no callback
                    // name. Even a null path yields a non-empty GET_FAIL script, so the emptiness
                    // check below tests for a callback.
                    String url = getLoadUrl(localFilePath);
                    // New target in the app photo directory for the editor's output, named from
                    // the current time. It is deleted later unless it became the final file.
                    final String beforeFilePathAbsolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    // 处理本地图片（编辑、压缩，压缩不通过时不能机械地复制本地文件 原始文件必须删除）
                    // 1, TODO 是否启用编辑图片功能？若不启用编辑功能直接跳到步骤 2
                    // 1.1 若启用编辑功能，则通过第三方图片编辑器进行编辑保存，若是失败则原文返回
                    // 1.2 若编辑正常，则修改url
                    if (!TextUtils.isEmpty(url)) {
                        editPicture(activity, localFilePath, beforeFilePathAbsolutePath, new EditCallback() {
                            @Override
                            public void success(boolean isNewFile) {
                                List<String> urls = new ArrayList<>();
                                // isNewFile is true only after the editor page closed with a saved
                                // file. In that case the edited copy replaces the capture as the
                                // image to compress.
                                if (isNewFile) {
                                    urls.add(beforeFilePathAbsolutePath);
                                } else {
                                    urls.add(localFilePath);
                                }
                                // 2, TODO 是否压缩图片？
                                // 2.1 若启动压缩功能，则进行图片压缩
                                // 2.2 若是压缩不正常，则原文返回
                                // 2.3 若压缩正常，则复制压缩后图片保存，并删除原文
                                resizePicture(activity, urls, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> urls) {
                                        // The list has one entry here: either the compressed copy
                                        // or, when compression was skipped or failed, the same
                                        // path that was passed in.
                                        String filePath = urls.get(0);
                                        String originalAbsolutePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                        // The capture and the edit target are removed only when
                                        // the final file exists, and each is kept if it is the
                                        // final file. Example: with no edit and no compression,
                                        // the final file is the capture itself, so the capture is
                                        // kept.
                                        if (FileUtils.isFileExist(originalAbsolutePath)) {
                                            if (!isSameFilePath(localFilePathAbsolutePath, originalAbsolutePath)) {
                                                FileUtils.deleteFile(localFilePathAbsolutePath);
                                            }
                                            if (!isSameFilePath(beforeFilePathAbsolutePath, originalAbsolutePath)) {
                                                FileUtils.deleteFile(beforeFilePathAbsolutePath);
                                            }

                                            // 更新图库
                                            SingleMediaScanner.refreshGallery(originalAbsolutePath
                                                    , localFilePathAbsolutePath
                                                    , beforeFilePathAbsolutePath);
                                        }
                                        // Single-image form: the JSON carries "photo" and, when
                                        // PictureProvider finds one, "thumb".
                                        jsCallBack(webView, getLoadUrl(filePath), ResourceStatus.Common.SUCCESS);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                jsCallBack(webView, ResourceStatus.Common.CANCEL);
                            }
                        });
                        break;
                    }
                    // Reached only when the request carried no callback name. The toast tells the
                    // user the capture failed.
                    jsCallBack(webView, ResourceStatus.Camera.TAKE_PHOTO_FAIL);
                    MainThreadPostUtils.toast(ResourceStatus.Camera.TAKE_PHOTO_FAIL.message());
                    break;
                }
                case SELECT_PHOTO_REQUEST_CODE: {
                    LogUtils.e("选择了一张图片...");
                    // 获取相册选择的图片路径
                    List<Uri> picPhotos = BridgeUtil.getUriPicPhotos(data);
                    // Only the first picked item is used in this single-pick case, and it is
                    // stored in imageUri.
                    if (picPhotos != null && picPhotos.size() > 0) {
                        imageUri = picPhotos.get(0);
                        final String localFilePath = BridgeUtil.getPath(activity, imageUri);
                        final String beforeFilePathAbsolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO)
                                + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                        // 处理本地图片（编辑、压缩，压缩不通过时不能机械地复制本地文件 原始文件必须删除）
                        // 1, TODO 是否启用编辑图片功能？若不启用编辑功能直接跳到步骤 2
                        // 1.1 若启用编辑功能，则通过第三方图片编辑器进行编辑保存，若是失败则原文返回
                        // 1.2 若编辑正常，则修改url
                        editPicture(activity, localFilePath, beforeFilePathAbsolutePath, new EditCallback() {
                            @Override
                            public void success(boolean isNewFile) {
                                List<String> urls = new ArrayList<>();
                                if (isNewFile) {
                                    urls.add(beforeFilePathAbsolutePath);
                                } else {
                                    urls.add(localFilePath);
                                }
                                // 2, TODO 是否压缩图片？
                                // 2.1 若启动压缩功能，则进行图片压缩
                                // 2.2 若是压缩不正常，则原文返回
                                // 2.3 若压缩正常，则复制压缩后图片保存，并删除原文
                                resizePicture(activity, urls, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> urls) {
                                        String filePath = urls.get(0);
                                        String originalAbsolutePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                        // Unlike the camera case, the picked file belongs to the
                                        // user's gallery and is not deleted. Only an unused edit
                                        // target is removed.
                                        if (!isSameFilePath(beforeFilePathAbsolutePath, originalAbsolutePath)) {
                                            FileUtils.deleteFile(beforeFilePathAbsolutePath);
                                        }

                                        // 更新图库
                                        SingleMediaScanner.refreshGallery(beforeFilePathAbsolutePath, originalAbsolutePath);

                                        // List form: an album request with details=1 gets
                                        // "details" entries, and other requests get "photos" plus
                                        // optional "thumbs".
                                        jsCallBack(webView, getLoadUrl(urls), ResourceStatus.Common.SUCCESS);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                jsCallBack(webView, ResourceStatus.Common.CANCEL);
                            }
                        });
                        break;
                    }
                    jsCallBack(webView, ResourceStatus.Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(ResourceStatus.Album.SELECT_PHOTO_FAIL.message());
                    break;
                }
                // Audio and video results only record the returned Uri. No JavaScript callback is
                // sent for them here.
                case SELECT_VIDEO_REQUEST_CODE:
                case SELECT_AUDIO_REQUEST_CODE: {
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    break;
                }
                // imageUri still points at the capture made by takePhoto, and cropPhoto uses it as
                // the crop source.
                case TAKE_CROP_PHOTO_REQUEST_CODE: {// 拍照 && 可裁剪
                    cropPhoto(false);
                    break;
                }
                // The picked item becomes the crop source. cropPhoto(true) makes the cropper
                // answer with code 140.
                case SELECT_CROP_PHOTO_REQUEST_CODE: {// 选择一张图片 && 可裁剪
                    List<Uri> picPhotos = BridgeUtil.getUriPicPhotos(data);
                    if (picPhotos != null && picPhotos.size() > 0) {
                        imageUri = picPhotos.get(0);
                        cropPhoto(true);
                        break;
                    }
                    jsCallBack(webView, ResourceStatus.Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(ResourceStatus.Album.SELECT_PHOTO_FAIL.message());
                    break;
                }
                case CROP_PHOTO_REQUEST_CODE: {
                    LogUtils.e("拍照且可裁剪...");
                    // Three files are candidates for cleanup: the original capture, the cropper
                    // output and the edit target. Each one that is not the final file is deleted
                    // once the final file exists.
                    final String cropPhotoSrcFilePath = BridgeUtil.getFilePathWithoutScheme(BridgeUtil.getPath(activity, imageUri));
                    // The cropper output, not the original capture, is the image passed on to
                    // editing and compression.
                    final String cropPhotoPath = BridgeUtil.getPath(activity, imageUriCrop);
                    final String cropPhotoFilePath = BridgeUtil.getFilePathWithoutScheme(cropPhotoPath);
                    final String beforeFilePathAbsolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    // 处理本地图片（编辑、压缩，压缩不通过时不能机械地复制本地文件 原始文件必须删除）
                    // 1, TODO 是否启用编辑图片功能？若不启用编辑功能直接跳到步骤 2
                    // 1.1 若启用编辑功能，则通过第三方图片编辑器进行编辑保存，若是失败则原文返回
                    // 1.2 若编辑正常，则修改url
                    editPicture(activity, cropPhotoPath, beforeFilePathAbsolutePath, new EditCallback() {
                        @Override
                        public void success(boolean isNewFile) {
                            List<String> urls = new ArrayList<>();
                            if (isNewFile) {
                                urls.add(beforeFilePathAbsolutePath);
                            } else {
                                urls.add(cropPhotoPath);
                            }
                            // 2, TODO 是否压缩图片？
                            // 2.1 若启动压缩功能，则进行图片压缩
                            // 2.2 若是压缩不正常，则原文返回
                            // 2.3 若压缩正常，则复制压缩后图片保存，并删除原文
                            resizePicture(activity, urls, new ResizeCallback() {
                                @Override
                                public void complete(List<String> urls) {
                                    String filePath = urls.get(0);
                                    String originalAbsolutePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                    if (FileUtils.isFileExist(originalAbsolutePath)) {

                                        if (!isSameFilePath(cropPhotoSrcFilePath, originalAbsolutePath)) {
                                            FileUtils.deleteFile(cropPhotoSrcFilePath);
                                        }

                                        if (!isSameFilePath(cropPhotoFilePath, originalAbsolutePath)) {
                                            FileUtils.deleteFile(cropPhotoFilePath);
                                        }

                                        if (!isSameFilePath(beforeFilePathAbsolutePath, originalAbsolutePath)) {
                                            FileUtils.deleteFile(beforeFilePathAbsolutePath);
                                        }

                                        // 更新图库
                                        SingleMediaScanner.refreshGallery(originalAbsolutePath
                                                , beforeFilePathAbsolutePath
                                                , cropPhotoFilePath
                                                , cropPhotoSrcFilePath);
                                    }

                                    jsCallBack(webView, getLoadUrl(filePath), ResourceStatus.Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, ResourceStatus.Common.CANCEL);
                        }
                    });
                    break;
                }
                // The crop source came from the gallery, so only the edit target is cleaned up.
                // The cropper output referenced by imageUriCrop is left in place.
                case CROP_SELECT_PHOTO_REQUEST_CODE: {
                    LogUtils.e("选择一张图片且可裁剪...");
                    final String localFilePath = BridgeUtil.getPath(activity, imageUriCrop);
                    final String beforeFilePathAbsolutePath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    // 处理本地图片（编辑、压缩，压缩不通过时不能机械地复制本地文件 原始文件必须删除）
                    // 1, TODO 是否启用编辑图片功能？若不启用编辑功能直接跳到步骤 2
                    // 1.1 若启用编辑功能，则通过第三方图片编辑器进行编辑保存，若是失败则原文返回
                    // 1.2 若编辑正常，则修改url
                    editPicture(activity, localFilePath, beforeFilePathAbsolutePath, new EditCallback() {
                        @Override
                        public void success(boolean isNewFile) {
                            List<String> urls = new ArrayList<>();
                            if (isNewFile) {
                                urls.add(beforeFilePathAbsolutePath);
                            } else {
                                urls.add(localFilePath);
                            }
                            // 2, TODO 是否压缩图片？
                            // 2.1 若启动压缩功能，则进行图片压缩
                            // 2.2 若是压缩不正常，则原文返回
                            // 2.3 若压缩正常，则复制压缩后图片保存，并删除原文
                            resizePicture(activity, urls, new ResizeCallback() {
                                @Override
                                public void complete(List<String> urls) {
                                    String filePath = urls.get(0);
                                    String originalAbsolutePath = BridgeUtil.getFilePathWithoutScheme(filePath);
                                    if (!isSameFilePath(beforeFilePathAbsolutePath, originalAbsolutePath)) {
                                        FileUtils.deleteFile(beforeFilePathAbsolutePath);
                                    }

                                    // 更新图库
                                    SingleMediaScanner.refreshGallery(beforeFilePathAbsolutePath, originalAbsolutePath);
                                    jsCallBack(webView, getLoadUrl(urls), ResourceStatus.Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, ResourceStatus.Common.CANCEL);
                        }
                    });
                    break;
                }
                // Multi-pick: every returned Uri becomes a local path and is compressed. There is
                // no crop or edit step, and no files are deleted afterwards.
                case THIRD_LIB_PHOTO_REQUEST_CODE: {
                    LogUtils.e("选择多张图片...");
                    List<Uri> uris = BridgeUtil.getUriPicPhotos(data);
                    // Only a null list takes the failure path. An empty list still reaches
                    // resizePicture and answers SUCCESS with an empty photo list.
                    if (uris != null) {
                        List<String> localAbsolutePaths = new ArrayList<>();
                        for (Uri uri : uris) {
                            localAbsolutePaths.add(BridgeUtil.getPath(activity, uri));
                        }
                        resizePicture(activity, localAbsolutePaths, new ResizeCallback() {
                            @Override
                            public void complete(List<String> urls) {
                                jsCallBack(webView, getLoadUrl(urls), ResourceStatus.Common.SUCCESS);
                            }
                        });
                        break;
                    }
                    jsCallBack(webView, ResourceStatus.Album.SELECT_PHOTO_FAIL);
                    MainThreadPostUtils.toast(ResourceStatus.Album.SELECT_PHOTO_FAIL.message());
                    break;
                }
                // Request codes not handled here are forwarded so that other components can
                // receive them from EventBus. Posting as sticky keeps the last event for
                // subscribers that register afterwards.
                default:
                    LogUtils.d("EventBus.getDefault().post|" + requestCode);
                    EventBus.getDefault().postSticky(ResultMessage.create(requestCode, resultCode, data));
                    break;
            }
        } else {
            // Posted for every non-OK result, including this handler's own codes, before any
            // cancel reply.
            EventBus.getDefault().postSticky(ResultMessage.create(requestCode, resultCode, data));
            // Example: a cancelled camera launch (132) is posted to EventBus and also reported to
            // the page as CANCEL. Codes 131 or 141 would only be posted.
            if (requestCode >= TAKE_PHOTO_REQUEST_CODE && requestCode <= CROP_SELECT_PHOTO_REQUEST_CODE) {
                jsCallBack(webView, ResourceStatus.Common.CANCEL);
            }
        }
    }

    /**
     * Status-only reply. It takes the callback name from the stored message and does nothing when
     * there is no message or query map.
     */
    private void jsCallBack(IMaiaWebView webView, TypeStatus status) {
        if (message != null && message.getQueryMap() != null) {
            String url = message.getQueryMap().get("callback");
            jsCallBack(webView, url, status);
        }
    }

    /**
     * Sends the status code and message with no data payload.
     */
    private void jsCallBack(@NonNull IMaiaWebView webView, String url, TypeStatus status) {
        BridgeUtil.requestJsMethod(webView, url, null, status.status(), status.message());
    }

    /**
     * Launches the cropper on imageUri and keeps the output Uri in imageUriCrop. The host lookup
     * matches handler. A fragment supplies its own context, which is null when it is not attached.
     * The requested output is 500 by 500, and the source's capture time and the current time are
     * passed along.
     */
    private void cropPhoto(boolean isAlbum) {
        Object activityOrFragment = null;
        if (activityReference != null) {
            activityOrFragment = activityReference.get();
        }
        if (activityOrFragment == null && fragmentReference != null) {
            activityOrFragment = fragmentReference.get();
        }
        if (activityOrFragment == null) {
            return;
        }
        Context context = null;
        if (activityOrFragment instanceof Fragment) {
            context = ((Fragment) activityOrFragment).getContext();
        }
        if (activityOrFragment instanceof FragmentActivity) {
            context = (FragmentActivity) activityOrFragment;
        }
        int aspectX = 1;
        int aspectY = 1;
        if (RomUtils.isEmui()) {
            // 华为手机使用不同的裁剪比例
            aspectX = 9998;
            aspectY = 9999;
        }
        // The request code chosen here decides which result case finishes the crop: 140 for an
        // album source, 138 for a camera source.
        imageUriCrop = BridgeUtil.cropImageUri(
                activityOrFragment
                , appKey
                , imageUri
                , getTakePhotoTime(BridgeUtil.getPath(context, imageUri), appKey)
                , System.currentTimeMillis()
                , aspectX
                , aspectY
                , 500
                , 500
                , isAlbum ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE);
    }

    private String getLoadUrl(String uri) {
        return getLoadUrl(uri, null);
    }

    private String getLoadUrl(List<String> uris) {
        return getLoadUrl(null, uris);
    }

    /**
     * @param photoUrl 原图
     * @param urls     多图
     * @return 回调 js 的 url
     */
    private String getLoadUrl(String photoUrl, List<String> urls) {
        // Builds the callback script. When both arguments are null, the status is GET_FAIL.
        // Otherwise the status is SUCCESS, with "photo" and "thumb" for a single path, or
        // "details" or "photos" and "thumbs" for a list. Example: callback onPhoto and one path
        // give javascript:onPhoto('{...}') containing this map as JSON. With no callback name the
        // result is an empty string.
        Map<String, Object> params = new ArrayMap<>();
        if (photoUrl == null && urls == null) {
            params.put("status", String.valueOf(ResourceStatus.Common.GET_FAIL.status()));
            params.put("message", String.valueOf(ResourceStatus.Common.GET_FAIL.message()));
        } else {
            if (!TextUtils.isEmpty(photoUrl)) {
                String file = BridgeUtil.getFilePathWithoutScheme(photoUrl);
                String thumbnailPath = PictureProvider.findThumbnailPath(file);
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    params.put("thumb", BridgeUtil.encodePhotoPath(thumbnailPath));
                }
                params.put("photo", BridgeUtil.encodePhotoPath(photoUrl));
            }
            if (urls != null) {
                List<Object> photos = new ArrayList<>();
                // Each details entry carries the encoded url, the capture time from
                // getTakePhotoTime as a string, and a thumbUrl when a thumbnail is found.
                if (isDecodeDetailsPaths()) {
                    for (String path : urls) {
                        Map<String, String> data = new HashMap<>();
                        data.put("url", BridgeUtil.encodePhotoPath(path));
                        data.put("created", String.valueOf(getTakePhotoTime(path, appKey)));
                        String thumbnailPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            data.put("thumbUrl", BridgeUtil.encodePhotoPath(thumbnailPath));
                        }
                        photos.add(data);
                    }
                    params.put("details", photos);
                } else {
                    for (String url : urls) {
                        photos.add(BridgeUtil.encodePhotoPath(url));
                    }
                    params.put("photos", photos);
                    // thumbs holds only the thumbnails that were found, so it can be shorter than
                    // photos and its positions need not match. It is omitted when none exist.
                    List<Object> thumbPhotos = new ArrayList<>();
                    for (String path : urls) {
                        String thumbnailPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            thumbPhotos.add(BridgeUtil.encodePhotoPath(thumbnailPath));
                        }
                    }
                    if (thumbPhotos.size() > 0) {
                        params.put("thumbs", thumbPhotos);
                    }
                }
            }
            params.put("status", String.valueOf(ResourceStatus.Common.SUCCESS.status()));
            params.put("message", String.valueOf(ResourceStatus.Common.SUCCESS.message()));
        }
        // JSON.toJSONString serializes the map, including nested lists and maps, into one string.
        // That string is wrapped in single quotes as the callback's only argument.
        String entity = JSON.toJSONString(params);

        String callback = "";
        if (message != null && message.getQueryMap() != null) {
            callback = message.getQueryMap().get("callback");
        }
        if (TextUtils.isEmpty(callback)) {
            return "";
        }
        return "javascript:" + callback + "('" + entity + "')";
    }

    /**
     * On API 23 and above, permissions are requested at run time through RxPermissions on the
     * host, and the launch happens only if every listed permission is granted. Below API 23 the
     * picker opens directly.
     */
    private void requestPermission(@NonNull Object activityOrFragment, @NonNull IMaiaWebView webView, @NonNull Map<String, String> queryMaps) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions permissions = activityOrFragment instanceof FragmentActivity ? new RxPermissions((FragmentActivity) activityOrFragment) : new RxPermissions((Fragment) activityOrFragment);
            String[] strings;
            // Unknown paths fall to default and get only the storage permissions. getResource has
            // no matching case for them, so nothing is launched and no callback is sent.
            switch (message.getPath()) {
                case CAMERA:
                case MULTI_PHOTO:
                    strings = new String[]{
                            Manifest.permission.CAMERA
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    break;
                case ALBUM:
                case AUDIO:
                case VIDEO:
                default:
                    strings = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    break;
            }
            permissions.request(strings).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Throwable {
                    if (aBoolean) {
                        getResource(activityOrFragment);
                    } else {
                        // A denial reads the callback name from the query map passed in and tells
                        // the user, by toast, to enable the permission in settings.
                        BridgeUtil.requestJsMethod(webViewReference.get(), queryMaps.get("callback"), null, ResourceStatus.Common.NO_PERMISSION.status(), ResourceStatus.Common.NO_PERMISSION.message());
                        MainThreadPostUtils.toast("请前往设置中开启权限");
                    }
                }
            });
        } else {
            getResource(activityOrFragment);
        }
    }

    /**
     * Picks the launcher from the path and options. Only the camera launch records a Uri (in
     * imageUri). Album launches also set or reset BridgeUtil's maximum pick count, which
     * MULTI_PHOTO does not touch.
     */
    private void getResource(@NonNull Object activityOrFragment) {
        switch (message.getPath()) {
            case CAMERA:
                try {
                    if (message == null || message.getQueryMap() == null) {
                        imageUri = BridgeUtil.takePhoto(activityOrFragment, appKey, TAKE_PHOTO_REQUEST_CODE);
                        return;
                    }
                    // edit=1 sends the capture to cropping with code 136. Any other value,
                    // including 0 or an absent value, takes the plain capture with code 132.
                    String edit = message.getQueryMap().get(EDIT);
                    if (!TextUtils.isEmpty(edit)) {
                        if (TextUtils.equals(edit, String.valueOf(1))) {
                            imageUri = BridgeUtil.takePhoto(activityOrFragment, appKey, TAKE_CROP_PHOTO_REQUEST_CODE);
                            return;
                        }
                    }
                    imageUri = BridgeUtil.takePhoto(activityOrFragment, appKey, TAKE_PHOTO_REQUEST_CODE);
                } catch (IOException e) {
                    // An IOException from takePhoto is reported to the page as TAKE_PHOTO_FAIL,
                    // provided the web view is still reachable.
                    Logger.e(e);
                    if (webViewReference != null && webViewReference.get() != null) {
                        jsCallBack(webViewReference.get(), ResourceStatus.Camera.TAKE_PHOTO_FAIL);
                    }
                }
                break;
            case AUDIO:
                BridgeUtil.picAudio(activityOrFragment, SELECT_AUDIO_REQUEST_CODE);
                break;
            case VIDEO:
                BridgeUtil.picVideo(activityOrFragment, SELECT_VIDEO_REQUEST_CODE);
                break;
            case ALBUM:
                if (message == null || message.getQueryMap() == null) {
                    BridgeUtil.resetMaxPicNum();
                    BridgeUtil.picPhoto(activityOrFragment, SELECT_PHOTO_REQUEST_CODE);
                    return;
                }
                // Routing example: an absent max or max=1 opens the single picker, and edit=1
                // sends that pick to cropping with code 137. max=3 sets the limit to 3 and opens
                // the multi-picker with 139, where edit is ignored. Validation has already limited
                // max to 1 through 9.
                String max = message.getQueryMap().get(MAX);
                String edit = message.getQueryMap().get(EDIT);
                if (TextUtils.isEmpty(max)) {
                    BridgeUtil.resetMaxPicNum();
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        BridgeUtil.picPhoto(activityOrFragment, SELECT_CROP_PHOTO_REQUEST_CODE);
                        return;
                    }
                    BridgeUtil.picPhoto(activityOrFragment, SELECT_PHOTO_REQUEST_CODE);
                    return;
                }
                int item = Integer.valueOf(max);
                if (item == 1) {
                    BridgeUtil.setMaxPicNum(1);
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        BridgeUtil.picPhoto(activityOrFragment, SELECT_CROP_PHOTO_REQUEST_CODE);
                        return;
                    }
                    BridgeUtil.picPhoto(activityOrFragment, SELECT_PHOTO_REQUEST_CODE);
                } else {
                    BridgeUtil.setMaxPicNum(item);
                    BridgeUtil.picPhotos(activityOrFragment, THIRD_LIB_PHOTO_REQUEST_CODE);
                }
                break;
            case MULTI_PHOTO:
                BridgeUtil.picPhotos(activityOrFragment, THIRD_LIB_PHOTO_REQUEST_CODE);
                break;
        }
    }

    /**
     * 图片编辑
     * <p>
     * 编辑后保存成功回调 success(true)，未启用编辑时回调 success(false)，编辑页关闭但未保存时回调 failed()
     *
     * @param activity  必须的上下文
     * @param sourceUri 要编辑的图片
     * @param tar       编辑的图片保存地址
     * @param callback  编辑结果回调，失败或者成功后
     */
    private void editPicture(@NonNull FragmentActivity activity
            , @Nullable String sourceUri
            , @NonNull String tar
            , EditCallback callback) {
        // Editing is optional. With no source, no message, no query map, or advanced not equal to
        // "1", success(false) is called at once and synchronously, so the caller goes on with the
        // unedited file.
        if (TextUtils.isEmpty(sourceUri)) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }
        if (message == null) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }
        // 是否启用高级图片编辑功能？
        if (!TextUtils.equals(queryMap.get("advanced"), String.valueOf(1))) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }

        // The editor receives a file Uri for the source and a plain path to save to. tar is the
        // new file name built by the caller.
        String sourcePath = BridgeUtil.getFilePathWithoutScheme(sourceUri);
        String savePath = BridgeUtil.getFilePathWithoutScheme(tar);
        File sourceFile = new File(sourcePath);
        Uri uri = Uri.fromFile(sourceFile);
        // The callback is registered on the service before the page opens, so the close event can
        // reach this request's EditCallback.
        ImageService service = RouteProvider.getInstance().getService(ImageService.class);
        Bundle options = new Bundle();
        options.putParcelable("image_uri", uri);
        options.putString("image_save_path", savePath);
        service.registerCallback(new ImageService.ImageCallback() {
            @Override
            public void onPageClosed(File file) {
                if (callback != null) {
                    if (file != null && file.exists()) {
                        callback.success(true);
                    } else {
                        callback.failed();
                    }
                }
                LogUtils.e("onPageClosed...");
            }

            @Override
            public void onDoodleModeClick(View v) {
                LogUtils.e("onDoodleModeClick...");
            }

            @Override
            public void onMosaicModeClick(View v) {
                LogUtils.e("onMosaicModeClick...");
            }

            @Override
            public void onClipModeClick(View v) {
                LogUtils.e("onClipModeClick...");
            }

            @Override
            public void onTextModeClick(View v) {
                LogUtils.e("onTextModeClick...");
            }
        });
        service.openPage(activity, options);
    }

    /**
     * Compares the two paths as file Uri strings after passing each through
     * getFilePathWithoutScheme. Uri.fromFile makes relative paths absolute, but links and ".."
     * segments are not resolved, so such spellings of one file compare unequal.
     */
    private boolean isSameFilePath(@NonNull String a, @NonNull String b) {
        String filePathA = BridgeUtil.getFilePathWithoutScheme(a);
        String filePathB = BridgeUtil.getFilePathWithoutScheme(b);
        File af = new File(filePathA);
        File bf = new File(filePathB);
        Uri au = Uri.fromFile(af);
        Uri bu = Uri.fromFile(bf);
        if (TextUtils.equals(au.toString(), bu.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 图片压缩
     * <p>
     * 全部图片处理完成后，通过回调返回结果路径列表
     *
     * @param activity
     * @param localAbsolutePaths
     * @param done
     */
    private void resizePicture(@NonNull FragmentActivity activity
            , @Nullable List<String> localAbsolutePaths
            , @NonNull ResizeCallback done) {
        // Compression is skipped, and done receives the input list unchanged, when the list is
        // null or empty, there is no message or query map, no listed file exists, or createThumb
        // is absent or "0" and none of quality, width and height was given. Otherwise done is
        // called after every started task has reported back.
        if (localAbsolutePaths == null || localAbsolutePaths.isEmpty()) {
            if (done != null) {
                done.complete(localAbsolutePaths);
            }
            return;
        }
        if (message == null) {
            if (done != null) {
                done.complete(localAbsolutePaths);
            }
            return;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (done != null) {
                done.complete(localAbsolutePaths);
            }
            return;
        }
        // Entries that are empty, become empty once the scheme is stripped, or name a missing file
        // are dropped, so the output can be shorter than the input. Example: [a, "", missing] with
        // a present yields a one-element list.
        List<File> files = new ArrayList<>();
        final Map<String, Boolean> isOkMap = new ArrayMap<>();
        for (String absolutePath : localAbsolutePaths) {
            if (TextUtils.isEmpty(absolutePath)) {
                continue;
            }
            String absFilePath = BridgeUtil.getFilePathWithoutScheme(absolutePath);
            if (TextUtils.isEmpty(absFilePath)) {
                continue;
            }
            File file = new File(absFilePath);
            if (!file.exists()) {
                continue;
            }
            files.add(file);
            // Each kept file starts as pending (false), keyed by its absolute path. Completion
            // waits until every key is true.
            isOkMap.put(file.getAbsolutePath(), false);
        }
        if (files.isEmpty()) {
            if (done != null) {
                done.complete(localAbsolutePaths);
            }
            return;
        }
        // 压缩质量 如果没有自定义0~1的压缩质量，则使用默认值1.0
        String quality = queryMap.get("quality");
        String threshold = queryMap.get("threshold");
        String createThumb = queryMap.get("createThumb");
        String width = queryMap.get("width");
        String height = queryMap.get("height");
        String thumbWidth = queryMap.get("thumbWidth");
        String thumbHeight = queryMap.get("thumbHeight");
        // threshold alone does not start compression. With createThumb=1, tasks run even without
        // quality or size, so that setCreateThumbnail can produce thumbnails.
        if (TextUtils.isEmpty(createThumb)
                || TextUtils.equals(createThumb, String.valueOf(0))) {
            if (TextUtils.isEmpty(quality)
                    && TextUtils.isEmpty(width)
                    && TextUtils.isEmpty(height)) {
                // createThumb 不存在或者为0，并且压缩质量和宽高都不存在
                if (done != null) {
                    done.complete(localAbsolutePaths);
                }
                return;
            }
        }

        final List<File> finalFiles = files;

        // 原图路径 -> 处理结果路径
        final Map<String, String> successMap = new HashMap<>();

        for (int i = 0; i < finalFiles.size(); i++) {
            final File source = finalFiles.get(i);
            int[] imageOptions = FileUtils.getImageOptions(source);

            final String beforeWidth = String.valueOf(imageOptions[0]);
            final String beforeHeight = String.valueOf(imageOptions[1]);
            final String beforeSize = FileUtils.getFileSize(source.getAbsolutePath(), 2, "K");
            final String name = source.getName();

            // The source's capture time, or the current time when it is unknown, feeds the output
            // name together with the current time plus the loop index. The index keeps that second
            // value different for files started within the same millisecond.
            long takePhotoTime = getTakePhotoTime(source.getAbsolutePath(), appKey);
            if (takePhotoTime <= 0) {
                takePhotoTime = System.currentTimeMillis();
            }
            LogUtils.e("(" + name + ")压缩前：" + beforeSize + ", 宽高：" + beforeWidth + " x " + beforeHeight);

            // Defaults when an option is absent: quality 1.0, width and height 0, threshold 0,
            // thumbnail 60 by 60. Each task writes a new file into the app photo directory, and
            // this method deletes nothing.
            PictureProvider.get(activity, source)
                    .setTargetQuality(StringUtils.str2Float(quality, 1.0F))
                    .setTargetSavePath(
                            BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO)
                                    + File.separator + BridgeUtil.getImageFileName(takePhotoTime, System.currentTimeMillis() + i)

                    )
                    .resize(StringUtils.str2Int(width, 0), StringUtils.str2Int(height, 0))
                    .setCreateThumbnail(createThumb)
                    .setThreshold(StringUtils.str2Long(threshold, 0L))
                    .resizeThumbnail(StringUtils.str2Int(thumbWidth, 60), StringUtils.str2Int(thumbHeight, 60))
                    .setBitmapLoadWatcher(new PictureProvider.BitmapLoadCallback(source.getAbsolutePath()) {
                        @Override
                        public void onSuccess(String path) {
                            int[] images = FileUtils.getImageOptions(new File(path));
                            String afterWidth = String.valueOf(images[0]);
                            String afterHeight = String.valueOf(images[1]);
                            String afterSize = FileUtils.getFileSize(path, 2, "K");
                            LogUtils.e("(" + new File(path).getName() + ")压缩后：" + afterSize + ", 宽高：" + afterWidth + " x " + afterHeight);
                            // getFlag() is the key for both maps. It must equal the absolute path
                            // the callback was built with; otherwise this task's pending entry
                            // stays false and done is not called.
                            isOkMap.put(String.valueOf(getFlag()), true);
                            successMap.put(String.valueOf(getFlag()), path);

                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            LogUtils.e("(" + name + ")压缩后：压缩失败, " + e.getMessage());
                            // A failed task counts as finished and maps its key to itself. done
                            // can still fire, and the caller gets the original path in that slot.
                            isOkMap.put(String.valueOf(getFlag()), true);
                            successMap.put(String.valueOf(getFlag()), String.valueOf(getFlag()));

                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        // Reads the shared isOkMap rather than this task's own state, so the task
                        // that finds every entry true triggers completion.
                        private boolean isComplete() {
                            for (Map.Entry<String, Boolean> entry : isOkMap.entrySet()) {
                                if (!(boolean) entry.getValue()) {
                                    return false;
                                }
                            }
                            return true;
                        }

                        // Output follows finalFiles order, not finish order. Example: if the tasks
                        // for a and b finish as b then a, the result is still [a', b'].
                        private void notifyCompleted() {
                            List<String> paths = new ArrayList<>();
                            for (File file : finalFiles) {
                                paths.add(successMap.get(file.getAbsolutePath()));
                            }
                            if (done != null) {
                                done.complete(paths);
                            }
                        }
                    })
                    .startTask();
        }
    }

    /**
     * Checks options in a fixed order and returns the first error, or SUCCESS if there is none.
     * Empty values count as absent, except details, where an empty string is rejected. Example:
     * width=300 without height gives PARAM_HEIGHT_ERROR before width itself is checked.
     */
    private ResourceStatus.Common getValidDataStatus(@NonNull Map<String, String> items) {
        String itemMax = items.get(MAX);
        if (!TextUtils.isEmpty(itemMax)) {
            if (!StringUtils.isIntegerNumber(itemMax)) {
                return ResourceStatus.Common.PARAM_MAX_ERROR;
            }
            // max must parse as an integer from 1 to 9: "0" and "10" fail, "9" passes.
            int max = Integer.valueOf(itemMax);
            if (max <= 0 || max > 9) {
                return ResourceStatus.Common.PARAM_MAX_ERROR;
            }
        }
        String itemEdit = items.get(EDIT);
        if (!TextUtils.isEmpty(itemEdit) && !TextUtils.equals(itemEdit, String.valueOf(0))
                && !TextUtils.equals(itemEdit, String.valueOf(1))) {
            return ResourceStatus.Common.PARAM_EDIT_ERROR;
        }
        String itemQuality = items.get("quality");
        if (!TextUtils.isEmpty(itemQuality)) {
            if (!StringUtils.isFloatNumber(itemQuality)) {
                return ResourceStatus.Common.PARAM_QUALITY_ERROR;
            }
            // quality must lie in the half-open range (0, 1]: "0" fails, "0.5" and "1" pass, "1.2"
            // fails.
            double temp = Float.valueOf(itemQuality);
            if (StringUtils.compareTo(temp, 0.0) <= 0
                    || StringUtils.compareTo(temp, 1.0) > 0) {
                return ResourceStatus.Common.PARAM_QUALITY_ERROR;
            }
        }
        // threshold must be a non-negative long, and 0 is accepted.
        String itemThreshold = items.get("threshold");
        if (!TextUtils.isEmpty(itemThreshold)) {
            if (!StringUtils.isLongNumber(itemThreshold)
                    || Long.valueOf(itemThreshold) < 0) {
                return ResourceStatus.Common.PARAM_THRESHOLD_ERROR;
            }
        }

        // width and height must be given together, and each must be a positive integer. A lone
        // height is reported as PARAM_WIDTH_ERROR.
        String itemWidth = items.get("width");
        String itemHeight = items.get("height");
        if (!TextUtils.isEmpty(itemWidth)) {
            if (TextUtils.isEmpty(itemHeight)) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }

            if (!StringUtils.isIntegerNumber(itemWidth)) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }

            int width = Integer.valueOf(itemWidth);
            if (width <= 0) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }
        }
        if (!TextUtils.isEmpty(itemHeight)) {
            if (TextUtils.isEmpty(itemWidth)) {
                return ResourceStatus.Common.PARAM_WIDTH_ERROR;
            }

            if (!StringUtils.isIntegerNumber(itemHeight)) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }
            int height = Integer.valueOf(itemHeight);
            if (height <= 0) {
                return ResourceStatus.Common.PARAM_HEIGHT_ERROR;
            }
        }
        // details is checked only on the album path, the only path where getLoadUrl reads it.
        if (TextUtils.equals(message.getPath(), ALBUM)) {
            String itemDetails = items.get("details");
            if (itemDetails != null && !TextUtils.equals(itemDetails, String.valueOf(0))
                    && !TextUtils.equals(itemDetails, String.valueOf(1))) {
                return ResourceStatus.Common.PARAM_DETAILS_ERROR;
            }
        }

        // createThumb accepts only "0" or "1". resizePicture relies on this when it treats any
        // non-empty value other than "0" as a request for thumbnails.
        String createThumb = items.get("createThumb");
        if (!TextUtils.isEmpty(createThumb) &&
                !TextUtils.equals(createThumb, String.valueOf(0))
                && !TextUtils.equals(createThumb, String.valueOf(1))) {
            return ResourceStatus.Common.PARAM_IS_GET_THUMBNAIL_ERROR;
        }

        // Thumbnail sizes follow the same pairing and positivity rules as width and height.
        String itemThumbWidth = items.get("thumbWidth");
        String itemThumbHeight = items.get("thumbHeight");
        if (!TextUtils.isEmpty(itemThumbWidth)) {
            if (TextUtils.isEmpty(itemThumbHeight)) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }

            if (!StringUtils.isIntegerNumber(itemThumbWidth)) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }

            int thumbWidth = Integer.valueOf(itemThumbWidth);
            if (thumbWidth <= 0) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }
        }
        if (!TextUtils.isEmpty(itemThumbHeight)) {
            if (TextUtils.isEmpty(itemThumbWidth)) {
                return ResourceStatus.Common.PARAM_THUMB_WIDTH_ERROR;
            }

            if (!StringUtils.isIntegerNumber(itemThumbHeight)) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }
            int thumbHeight = Integer.valueOf(itemThumbHeight);
            if (thumbHeight <= 0) {
                return ResourceStatus.Common.PARAM_THUMB_HEIGHT_ERROR;
            }
        }

        return ResourceStatus.Common.SUCCESS;
    }

    /**
     * 是否需要details数据格式封装
     *
     * @return 相册且 details 为 1 时返回 true
     */
    private boolean isDecodeDetailsPaths() {
        // Returns true only for an album request whose details is exactly "1". For the camera,
        // crop and multi-photo paths, the list form uses photos and thumbs.
        if (message == null) {
            return false;
        }
        if (!TextUtils.equals(message.getPath(), ALBUM)) {
            return false;
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        String details = queryMap.get("details");
        if (!TextUtils.equals(details, String.valueOf(1))) {
            return false;
        }
        return true;
    }

    /**
     * Returns a capture time in milliseconds, or 0 for an empty or missing file. Files outside the
     * app photo directory, or not named JPEG_..._....jpg, use lastModified. For a name like
     * JPEG_<yyyyMMdd>_<HHmmss>_<rest>.jpg, the first two underscore parts are parsed as a date and
     * time; a parse error keeps lastModified.
     */
    private long getTakePhotoTime(@Nullable String filePath, String appKey) {
        String absFilePath = BridgeUtil.getFilePathWithoutScheme(filePath);
        if (TextUtils.isEmpty(absFilePath)) {
            return 0;
        }
        File file = new File(absFilePath);
        if (!file.exists()) {
            return 0;
        }
        // File.lastModified gives 0 when the time cannot be read, and any non-positive value is
        // clamped to 0.
        long lastModified = file.lastModified();
        lastModified = lastModified > 0 ? lastModified : 0;
        String absolutePath = file.getAbsolutePath();
        // Only names inside the app photo directory for the current appKey are parsed for a time.
        // Changing the key through notifyDataSetChanged moves that directory.
        if (!absolutePath.startsWith(BridgeUtil.getOpenResourcesAbsolutePath(appKey, BridgeDirectoryType.PHOTO))) {
            return lastModified;
        }
        String name = file.getName();
        if (TextUtils.isEmpty(name)) {
            return lastModified;
        }
        if (!name.startsWith("JPEG_") || !name.endsWith(".jpg")) {
            return lastModified;
        }
        // replace removes every occurrence of these strings, not just the prefix and suffix,
        // before the name is split on "_".
        name = name.replace("JPEG_", "");
        name = name.replace(".jpg", "");
        String[] split = name.split("_");
        if (split.length < 2) {
            return lastModified;
        }
        try {
            // The pattern joins the two parts with "_" to match the split. Parsing uses the
            // device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            Date date = format.parse(split[0] + "_" + split[1]);
            lastModified = date.getTime();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return lastModified;
    }

    /**
     * Contract used by editPicture: success(true) means the edit was saved to the target path,
     * success(false) means editing was skipped and the source stands, and failed() means the
     * editor closed without a saved file.
     */
    private interface EditCallback {
        void success(boolean isNewFile);

        void failed();
    }

    /**
     * Receives the result paths in input order with dropped inputs left out, or the input list
     * itself when nothing was compressed. It can be null when the input was null.
     */
    private interface ResizeCallback {
        void complete(@Nullable List<String> afterLocalAbsolutePath);
    }
}
