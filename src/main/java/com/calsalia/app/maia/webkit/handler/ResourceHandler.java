/*
 * Serves photo, video, audio and image-preview requests that a web page sends through the bridge.
 * handler checks the Message's query parameters, asks for runtime permissions, and getResource
 * then picks a flow by message path: camera, album, an action sheet, an audio or video picker,
 * continuous shooting, saving base64 images, or preview. The host forwards activity results to
 * onResultIntercept, which maps each request code to a chain. That chain may open an edit page
 * (editPicture) and then compress (resizePicture), before getLoadUrl or getVideoLoadUrl builds a
 * javascript: call to the page's callback. The message, imageUri and imageUriCrop fields carry
 * state from the launching call to the later result, so a new call overwrites them for any request
 * still pending.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.provider.PictureProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.common.MediaFileProvider;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.RomUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.IPhotoWatermarkCallback;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.SingleMediaScanner;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Album;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Camera;
import com.calsalia.app.maia.webkit.handler.ResourceStatus.Common;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.view.dialog.ActionSheet;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps weak references to the fragment and the web view, so a page that is gone makes handler
 * return false instead of keeping them alive. Every reply to JavaScript goes through
 * BridgeUtil.requestJsMethod with the callback name taken from the current message's query map.
 */
public class ResourceHandler implements IBridgehandler, IBridgehandlerRefresh {

    /**
     * 点击拍照
     */
    private static final String ACTION_SHEET_CAMERA = "camera";

    /**
     * 点击相册
     */
    private static final String ACTION_SHEET_ALBUM = "album";

    /**
     * Label shown in the action sheet. chooseImageByType also compares the tapped label against it
     * to start the camera, so the label and the routing change together.
     */
    private static final String ACTION_SHEET_CAMERA_TEXT = "拍摄";

    /**
     * Album label for the action sheet. chooseImageByType matches against the same string to open
     * the album, so it must stay equal to what getChooseImageItemText returns for "album".
     */
    private static final String ACTION_SHEET_ALBUM_TEXT = "从相册选择";
    /**
     * 调用打开相册
     */
    private static final String ALBUM = "/album";
    /**
     * 调用打开相机
     */
    private static final String CAMERA = "/camera";

    /**
     * Routes to previewPhoto. This path is not listed in requestPermission's switch, so it falls
     * into the default case and asks for storage permissions before the preview opens.
     */
    private static final String PREVIEW = "/preview";

    /**
     * Routes to chooseImage, which shows a camera/album action sheet or goes straight to the one
     * source the page asked for. It requests the camera permission as well because either branch
     * may be used.
     */
    private static final String CHOOSE_IMAGE = "/chooseImage";

    /**
     * Routes to the video picker. The query keys max and maxSize set the picker's count and size
     * limits before it is launched.
     */
    private static final String VIDEO = "/video";

    private static final String AUDIO = "/audio";

    private static final String SAVE_IMAGE = "/saveImageToAlbum";

    /**
     * Opens the multi-image picker with the advanced flag off. The result comes back under
     * THIRD_LIB_PHOTO_REQUEST_CODE and is compressed but not edited.
     */
    private static final String MULTI_PHOTO = "/multiPhoto";

    /**
     * Hands off to the routed VideoService for burst shooting. The results return through a
     * callback, not through onResultIntercept.
     */
    private static final String CAMERA_CONTINUOUSLY = "/cameraContinuously";

    /**
     * 最多选择个数
     */
    private static final String MAX = "max";

    /**
     * 是否编辑
     */
    private static final String EDIT = "edit";

    /**
     * 图片压缩质量
     */
    private static final String QUALITY = "quality";

    /**
     * 设置原图压缩阈值
     */
    private static final String THRESHOLD = "threshold";

    /**
     * 图片宽
     */
    private static final String WIDTH = "width";

    /**
     * 图片高
     */
    private static final String HEIGHT = "height";

    /**
     * 相册选择方式: 是否获取文件大小
     */
    private static final String DETAIL = "details";

    /**
     * 是否创建缩略图
     */
    private static final String FLAG_CREATE_THUMB = "createThumb";

    /**
     * 缩略图宽
     */
    private static final String THUMB_WIDTH = "thumbWidth";

    /**
     * 缩略图高
     */
    private static final String THUMB_HEIGHT = "thumbHeight";

    /**
     * 限制视频文件最大大小
     */
    private static final String MAX_SIZE = "maxSize";

    /**
     * 连拍数
     */
    private static final String CONTINUOUS_COUNT = "continuousCount";

    /**
     * 启用高级选图功能
     */
    private static final String ADVANCED = "advanced";
    /**
     * Lower bound of the range 131..140 that onResultIntercept treats as this handler's own codes
     * when the result is not RESULT_OK. 139 and 140 are defined out of order, but both fall inside
     * that range.
     */
    private static final int REQUEST_CODE = 131;
    /**
     * 拍照
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 132;
    /**
     * 选择图片
     */
    private static final int SELECT_PHOTO_REQUEST_CODE = 133;
    /**
     * 选择声音
     */
    private static final int SELECT_AUDIO_REQUEST_CODE = 134;
    /**
     * 选择视频
     */
    private static final int SELECT_VIDEO_REQUEST_CODE = 135;
    /**
     * 拍照且可裁剪
     */
    private static final int TAKE_CROP_PHOTO_REQUEST_CODE = 136;
    /**
     * 选择图片且可裁剪
     */
    private static final int SELECT_CROP_PHOTO_REQUEST_CODE = 137;

    /**
     * 拍照且可裁剪
     */
    private static final int CROP_PHOTO_REQUEST_CODE = 138;
    /**
     * 选择图片且可裁剪
     */
    private static final int CROP_SELECT_PHOTO_REQUEST_CODE = 140;

    /**
     * 多图选择/选择相册
     */
    private static final int THIRD_LIB_PHOTO_REQUEST_CODE = 139;
    /**
     * Query key holding a JSON array such as ["camera","album"], which limits the sources
     * chooseImage offers.
     */
    private static final String PARAM_SOURCE_TYPE = "sourceType";
    /**
     * Query key holding the photos already taken, passed to continuous shooting. The value is read
     * as a bracketed, quoted, comma-separated list.
     */
    private static final String PHOTOS = "photos";
    /**
     * Uses the same query key as MAX. openAlbum reads it through this name, and validation reads
     * it through MAX.
     */
    private static final String MAX_PICTURE_NUM = "max";
    public static final String HANDLER_NAME = "photo";
    /**
     * Fragment used for permission requests and for the activity that launches pickers. A cleared
     * or detached fragment makes requestPermission and getResource return false.
     */
    private WeakReference<Fragment> fragmentReference;
    private WeakReference<IMaiaWebView> webViewReference;
    /**
     * Most recent request. Results that arrive later read its callback name, path and flags, so a
     * second call before a result comes back changes where that result is sent.
     */
    private Message message;
    /**
     * Uri of the photo being captured or the image just picked. goToTakePhoto or the selection
     * cases set it, and the take-photo, crop and crop-result cases read it.
     */
    private Uri imageUri;
    /**
     * Destination that BridgeUtil.cropImageUri returns for the cropped image. The two crop-result
     * cases read it.
     */
    private Uri imageUriCrop;

    /**
     * Chooses the per-app directory for saved, edited and compressed photos. notifyDataSetChanged
     * can replace it while a result is still pending, and that result is then written under the
     * new key.
     */
    private String appKey;

    public ResourceHandler(Fragment fragment, IMaiaWebView webView, String appKey) {
        this.fragmentReference = new WeakReference<>(fragment);
        this.webViewReference = new WeakReference<>(webView);

        this.appKey = appKey;
    }

    /**
     * Returns false when the web view, its activity or the message's query map is missing. Returns
     * true after sending a parameter error to the page. Otherwise it returns whatever
     * requestPermission returns. The cast to View assumes the IMaiaWebView implementation is
     * itself a View.
     */
    @Override
    public boolean handler(Message message) {
        if (this.webViewReference == null) {
            return false;
        }
        IMaiaWebView webView = this.webViewReference.get();
        if (webView == null) {
            return false;
        }
        FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return false;
        }
        // Stored before validation so that jsCallBack can read the callback name when it reports a
        // parameter error.
        this.message = message;
        if (message != null && message.getQueryMap() != null) {
            Common status = getValidDataStatus(message.getQueryMap());
            if (status != Common.SUCCESS) {
                jsCallBack(webView, status);
                return true;
            }
            return requestPermission(message.getQueryMap());
        }
        return false;
    }

    /**
     * Only swaps the key. Nothing already on disk is moved, and later file names and directory
     * checks in getTakePhotoTime use the new value.
     */
    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : "+this.appKey+" => "+appKey);
        this.appKey = appKey;
    }

    /**
     * The host must call this from its activity-result path. On RESULT_OK each known request code
     * runs its own chain, and other codes are re-posted as sticky EventBus events. On any other
     * result the event is posted for every code, and the page is also told CANCEL when the code
     * lies in 131..140.
     */
    public void onResultIntercept(int requestCode, int resultCode, Intent data) {
        if (this.webViewReference == null) {
            return;
        }
        final IMaiaWebView webView = this.webViewReference.get();
        if (webView == null) {
            return;
        }
        FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result. The photo is at imageUri, stored by goToTakePhoto. If editing
                // happens, the edited copy is written to a new timestamped name in the app's PHOTO
                // directory.
                case TAKE_PHOTO_REQUEST_CODE:
                    LogUtils.e("点击了拍照...");
                    final String takePhotoPath = BridgeUtil.getPath(activity, this.imageUri);
                    final String takePhotoFilePath = BridgeUtil.getFilePathWithoutScheme(takePhotoPath);
                    // Used here only as a guard. getLoadUrl returns an empty string only when the
                    // message has no callback name, and in that case the failure branch runs
                    // instead of editing.
                    String loadUrl = getLoadUrl(takePhotoPath);
                    final String saveTakePhotoPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    if (!TextUtils.isEmpty(loadUrl)) {
                        this.editPicture(activity, takePhotoPath, saveTakePhotoPath, new EditCallback() {
                            @Override
                            public void success(boolean isEdited) {
                                List<String> paths = new ArrayList<>();
                                // An edited result lives at the save path. Otherwise the chain
                                // continues with the captured file itself.
                                if (isEdited) {
                                    paths.add(saveTakePhotoPath);
                                } else {
                                    paths.add(takePhotoPath);
                                }
                                resizePicture(activity, paths, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> paths) {
                                        String resizePath = paths.get(0);
                                        String newFilePath = BridgeUtil.getFilePathWithoutScheme(resizePath);
                                        // After compression, intermediate files that differ from
                                        // the final one are deleted, then the gallery is rescanned
                                        // for all of them. For example, with no edit and no
                                        // compression the final path equals takePhotoFilePath, so
                                        // the capture is kept and only the unused save path is
                                        // deleted.
                                        if (FileUtils.isFileExist(newFilePath)) {
                                            if (!isSameFilePath(takePhotoFilePath, newFilePath)) {
                                                FileUtils.deleteFile(takePhotoFilePath);
                                            }
                                            if (!isSameFilePath(saveTakePhotoPath, newFilePath)) {
                                                FileUtils.deleteFile(saveTakePhotoPath);
                                            }
                                            SingleMediaScanner.refreshGallery(newFilePath, takePhotoFilePath, saveTakePhotoPath);
                                        }
                                        // Reports SUCCESS even when the final file is missing.
                                        // getLoadUrl then leaves out the photo and fileSize keys.
                                        jsCallBack(webView, getLoadUrl(resizePath), Common.SUCCESS);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                jsCallBack(webView, Common.CANCEL);
                            }
                        });
                    } else {
                        jsCallBack(webView, Camera.TAKE_PHOTO_FAIL);
                        MainThreadPostUtils.toast(Camera.TAKE_PHOTO_FAIL.message());
                    }
                    break;
                // Single album pick. Only the first returned Uri is used, and it replaces
                // imageUri.
                case SELECT_PHOTO_REQUEST_CODE:
                    LogUtils.e("选择了一张图片...");
                    List<Uri> uriPhotos = BridgeUtil.getUriPicPhotos(data);
                    if (uriPhotos != null && uriPhotos.size() > 0) {
                        imageUri = uriPhotos.get(0);
                        final String selectPhotoPath = BridgeUtil.getPath(activity, imageUri);
                        final String saveSelectPhotoPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                                + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                        this.editPicture(activity, selectPhotoPath, saveSelectPhotoPath, new EditCallback() {
                            @Override
                            public void success(boolean isEdit) {
                                List<String> paths = new ArrayList<>();
                                if (isEdit) {
                                    paths.add(saveSelectPhotoPath);
                                } else {
                                    paths.add(selectPhotoPath);
                                }
                                resizePicture(activity, paths, new ResizeCallback() {
                                    @Override
                                    public void complete(List<String> paths) {
                                        // The picked album original is never deleted here. Only
                                        // the edited copy is removed, and only when compression
                                        // wrote its output elsewhere.
                                        String newFilePath = BridgeUtil.getFilePathWithoutScheme(paths.get(0));
                                        if (!isSameFilePath(saveSelectPhotoPath, newFilePath)) {
                                            FileUtils.deleteFile(saveSelectPhotoPath);
                                        }
                                        // The gallery is rescanned only when an edited copy was
                                        // written. An untouched album file needs no rescan.
                                        if (isEdit) {
                                            SingleMediaScanner.refreshGallery(saveSelectPhotoPath, newFilePath);
                                        }
                                        // Uses the list form so that an album call with details=1
                                        // gets the details array instead of a single photo entry.
                                        jsCallBack(webView, getLoadUrl(paths), Common.SUCCESS);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                jsCallBack(webView, Common.CANCEL);
                            }
                        });
                    } else {
                        jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                        MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                    }
                    break;
                // Audio result. The path is sent under data.audioPath, without the status and
                // message fields that getLoadUrl would add.
                case SELECT_AUDIO_REQUEST_CODE:
                    String audioPath = data == null ? null : BridgeUtil.getPath(activity, data.getData());
                    if (TextUtils.isEmpty(audioPath)) {
                        jsCallBack(webView, Common.GET_FAIL);
                    } else {
                        Map<String, Object> audio = new HashMap<>();
                        audio.put("audioPath", BridgeUtil.encodePhotoPath(audioPath));
                        Map<String, Object> result = new HashMap<>();
                        result.put("data", audio);
                        BridgeUtil.requestJsMethod(webView, this.message.getQueryMap().get("callback"), result,
                                Common.SUCCESS.status(), Common.SUCCESS.message(), this.message.isInvokeFromQuickJs());
                    }
                    break;
                // Video result. A null list is reported as a failure, but an empty list still
                // returns SUCCESS with no videos key. Thumbnails are written off the main thread
                // first so that getVideoLoadUrl can find them.
                case SELECT_VIDEO_REQUEST_CODE:
                    LogUtils.e("选择多个视频...");
                    List<Uri> uriVideos = BridgeUtil.getUriPicPhotos(data);
                    if (null != uriVideos) {
                        final List<String> thirdLibPaths = new ArrayList<>();
                        for (Uri uri : uriVideos) {
                            String path = BridgeUtil.getPath(activity, uri);
                            thirdLibPaths.add(path);
                        }
                        new VideoCreateThumb(thirdLibPaths, new VideoCreateThumb.Callback() {
                            @Override
                            public void onSuccess() {
                                jsCallBack(webView, getVideoLoadUrl(thirdLibPaths), Common.SUCCESS);
                            }
                        }).execute();
                    } else {
                        jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                        MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                    }
                    break;
                // The captured photo at imageUri goes to the cropper. The cropper's result returns
                // as CROP_PHOTO_REQUEST_CODE.
                case TAKE_CROP_PHOTO_REQUEST_CODE:
                    cropPhoto(activity, false);
                    break;
                // The first picked image replaces imageUri and is cropped. The result returns as
                // CROP_SELECT_PHOTO_REQUEST_CODE.
                case SELECT_CROP_PHOTO_REQUEST_CODE:
                    List<Uri> uriCropPhotos = BridgeUtil.getUriPicPhotos(data);
                    if (uriCropPhotos != null && uriCropPhotos.size() > 0) {
                        imageUri = uriCropPhotos.get(0);
                        cropPhoto(activity, true);
                    } else {
                        jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                        MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                    }
                    break;
                // Crop after capture involves up to three files: the capture, the crop output and
                // the edited copy. After compression, each one that differs from the final file is
                // deleted, and all four paths are rescanned.
                case CROP_PHOTO_REQUEST_CODE:
                    LogUtils.e("拍照且可裁剪...");
                    final String cropPhotoSrcFilePath = BridgeUtil.getFilePathWithoutScheme(BridgeUtil.getPath(activity, imageUri));
                    final String cropPhotoPath = BridgeUtil.getPath(activity, imageUriCrop);
                    final String cropPhotoFilePath = BridgeUtil.getFilePathWithoutScheme(cropPhotoPath);
                    final String saveCropPhotoPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    this.editPicture(activity, cropPhotoPath, saveCropPhotoPath, new EditCallback() {
                        @Override
                        public void success(boolean isEdited) {
                            List<String> paths = new ArrayList<>();
                            if (isEdited) {
                                paths.add(saveCropPhotoPath);
                            } else {
                                paths.add(cropPhotoPath);
                            }
                            resizePicture(activity, paths, new ResizeCallback() {
                                @Override
                                public void complete(List<String> paths) {
                                    String resizePath = paths.get(0);
                                    String newFilePath = BridgeUtil.getFilePathWithoutScheme(resizePath);
                                    if (FileUtils.isFileExist(newFilePath)) {
                                        if (!isSameFilePath(cropPhotoSrcFilePath, newFilePath)) {
                                            FileUtils.deleteFile(cropPhotoSrcFilePath);
                                        }
                                        if (!isSameFilePath(cropPhotoFilePath, newFilePath)) {
                                            FileUtils.deleteFile(cropPhotoFilePath);
                                        }
                                        if (!isSameFilePath(saveCropPhotoPath, newFilePath)) {
                                            FileUtils.deleteFile(saveCropPhotoPath);
                                        }
                                        SingleMediaScanner.refreshGallery(newFilePath, saveCropPhotoPath, cropPhotoFilePath, cropPhotoSrcFilePath);
                                    }
                                    jsCallBack(webView, getLoadUrl(resizePath), Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, Common.CANCEL);
                        }
                    });
                    break;
                // Crop after album pick. The album original is left alone, and only the edited
                // copy is deleted when compression moved the result elsewhere.
                case CROP_SELECT_PHOTO_REQUEST_CODE:
                    LogUtils.e("选择一张图片且可裁剪...");
                    final String cropSelectPhotoPath = BridgeUtil.getPath(activity, imageUriCrop);
                    final String saveCropSelectPhotoPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
                    this.editPicture(activity, cropSelectPhotoPath, saveCropSelectPhotoPath, new EditCallback() {
                        @Override
                        public void success(boolean isEdited) {
                            List<String> paths = new ArrayList<>();
                            if (isEdited) {
                                paths.add(saveCropSelectPhotoPath);
                            } else {
                                paths.add(cropSelectPhotoPath);
                            }
                            resizePicture(activity, paths, new ResizeCallback() {
                                @Override
                                public void complete(List<String> paths) {
                                    String newFilePath = BridgeUtil.getFilePathWithoutScheme(paths.get(0));
                                    if (!isSameFilePath(saveCropSelectPhotoPath, newFilePath)) {
                                        FileUtils.deleteFile(saveCropSelectPhotoPath);
                                    }
                                    SingleMediaScanner.refreshGallery(saveCropSelectPhotoPath, newFilePath);
                                    jsCallBack(webView, getLoadUrl(paths), Common.SUCCESS);
                                }
                            });
                        }

                        @Override
                        public void failed() {
                            jsCallBack(webView, Common.CANCEL);
                        }
                    });
                    break;
                // Multi-select result. It skips the edit step and goes straight to compression and
                // the list reply.
                case THIRD_LIB_PHOTO_REQUEST_CODE:
                    LogUtils.e("选择多张图片...");
                    List<Uri> thirdLibUriPhotos = BridgeUtil.getUriPicPhotos(data);
                    if (thirdLibUriPhotos != null) {
                        List<String> paths = new ArrayList<>();
                        for (Uri uri : thirdLibUriPhotos) {
                            String path = BridgeUtil.getPath(activity, uri);
                            paths.add(path);
                        }
                        this.resizePicture(activity, paths, new ResizeCallback() {
                            @Override
                            public void complete(List<String> paths) {
                                jsCallBack(webView, getLoadUrl(paths), Common.SUCCESS);
                            }
                        });
                    } else {
                        jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                        MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                    }
                    break;
                // Codes this handler does not own are forwarded as sticky events for other
                // components that listen for activity results.
                default:
                    LogUtils.d("EventBus.getDefault().post|" + requestCode);
                    EventBus.getDefault().postSticky(ResultMessage.create(requestCode, resultCode, data));
                    break;
            }
        } else {
            // Posted before the cancel check, so listeners receive every non-OK result, including
            // codes that belong to this handler.
            EventBus.getDefault().postSticky(ResultMessage.create(requestCode, resultCode, data));
            if (requestCode >= REQUEST_CODE && requestCode <= CROP_SELECT_PHOTO_REQUEST_CODE) {
                jsCallBack(webView, Common.CANCEL);
            }
        }
    }

    /**
     * Does nothing when there is no current message or query map, so the page gets no reply in
     * that case.
     */
    private void jsCallBack(IMaiaWebView webView, TypeStatus status) {
        if (this.message != null && this.message.getQueryMap() != null) {
            jsCallBack(webView, this.message.getQueryMap().get("callback"), status);
        }
    }

    /**
     * Sends only a status and message, with null data. It reads this.message, so it needs a
     * current message.
     */
    private void jsCallBack(IMaiaWebView webView, String callbackFunctionName, TypeStatus status) {
        BridgeUtil.requestJsMethod(webView, callbackFunctionName,
                null, status.status(), status.message(), this.message.isInvokeFromQuickJs());
    }

    /**
     * Asks BridgeUtil to start a 500 by 500 crop of imageUri with a 1:1 aspect pair, or a
     * different pair on EMUI ROMs. The capture time of the source feeds the output name.
     * isPicSelect picks which result code comes back, and the returned Uri becomes imageUriCrop.
     */
    private void cropPhoto(FragmentActivity activity, boolean isPicSelect) {
        int aspectX = 1;
        int aspectY = 1;
        if (RomUtils.isEmui()) {
            aspectX = 9998;
            aspectY = 9999;
        }
        imageUriCrop = BridgeUtil.cropImageUri(activity, this.appKey, this.imageUri,
                getTakePhotoTime(BridgeUtil.getPath(activity, this.imageUri), this.appKey), System.currentTimeMillis(), aspectX, aspectY, 500, 500,
                isPicSelect ? CROP_SELECT_PHOTO_REQUEST_CODE : CROP_PHOTO_REQUEST_CODE);
    }

    private String getLoadUrl(String path) {
        return getLoadUrl(path, null);
    }

    private String getLoadUrl(List<String> paths) {
        return getLoadUrl(null, paths);
    }

    /**
     * Builds the JSON reply. With both arguments null the reply carries GET_FAIL. A single path
     * adds photo, fileSize and, if found, thumb, but only when the file has bytes. A list adds
     * either details entries or parallel photos/fileSizes lists. thumbs holds only the thumbnails
     * that were found, so its indexes need not line up with photos. For example, paths [a, b]
     * where b is empty give photos [a] and fileSizes [size of a].
     */
    private String getLoadUrl(String path, List<String> paths) {
        Map<String, Object> data = new ArrayMap<>();
        if (path == null && paths == null) {
            data.put("status", String.valueOf(Common.GET_FAIL.status()));
            data.put("message", String.valueOf(Common.GET_FAIL.message()));
        } else {
            if (!TextUtils.isEmpty(path)) {
                long fileSize = FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(path));
                if (fileSize > 0) {
                    String thumbPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(path));
                    if (!TextUtils.isEmpty(thumbPath)) {
                        data.put("thumb", BridgeUtil.encodePhotoPath(thumbPath));
                    }
                    data.put("photo", BridgeUtil.encodePhotoPath(path));
                    data.put("fileSize", fileSize);
                }
            }
            if (paths != null) {
                List<Object> urlPaths = new ArrayList<>(paths.size());
                // Album calls with details=1 get one object per file, holding url, fileSize,
                // created (the capture time) and thumbUrl.
                if (isDecodeDetailsPaths()) {
                    for (String rawPath : paths) {
                        long fileSize = FileUtils.getFileSize(rawPath);
                        if (fileSize > 0) {
                            Map<String, Object> extra = new HashMap<>();
                            extra.put("url", BridgeUtil.encodePhotoPath(rawPath));
                            extra.put("fileSize", fileSize);
                            extra.put("created", String.valueOf(getTakePhotoTime(rawPath, this.appKey)));
                            String thumbPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(rawPath));
                            if (!TextUtils.isEmpty(thumbPath)) {
                                extra.put("thumbUrl", BridgeUtil.encodePhotoPath(thumbPath));
                            }
                            urlPaths.add(extra);
                        }
                    }
                    data.put("details", urlPaths);
                } else {
                    List<Long> fileSizes = new ArrayList<>(paths.size());
                    List<String> thumbPaths = new ArrayList<>();
                    for (String rawPath : paths) {
                        long fileSize = FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(rawPath));
                        if (fileSize > 0) {
                            urlPaths.add(BridgeUtil.encodePhotoPath(rawPath));
                            fileSizes.add(fileSize);
                            String thumbPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(rawPath));
                            if (!TextUtils.isEmpty(thumbPath)) {
                                thumbPaths.add(BridgeUtil.encodePhotoPath(thumbPath));
                            }
                        }
                    }
                    data.put("photos", urlPaths);
                    data.put("fileSizes", fileSizes);
                    if (thumbPaths.size() > 0) {
                        data.put("thumbs", thumbPaths);
                    }
                }
            }
            data.put("status", String.valueOf(Common.SUCCESS.status()));
            data.put("message", String.valueOf(Common.SUCCESS.message()));
        }
        // The JSON is placed inside single quotes in the script. The page's callback therefore
        // receives a string that it must parse itself.
        String json = JSON.toJSONString(data);
        String callback = "";
        if (this.message != null && this.message.getQueryMap() != null) {
            callback = this.message.getQueryMap().get("callback");
        }
        if (TextUtils.isEmpty(callback)) {
            return "";
        }
        // For example, callback cb and data {"status":"0"} give javascript:cb('{"status":"0"}').
        return "javascript:" + callback + "('" + json + "')";
    }

    /**
     * 请求权限
     */
    private boolean requestPermission(Map<String, String> queryMap) {
        // On Android M and later, the method returns true as soon as the request is issued, and
        // the outcome arrives asynchronously. It returns false if the fragment is cleared or
        // detached. Older versions grant permissions at install time and go straight to
        // getResource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Fragment fragment = this.fragmentReference.get();
            if (fragment != null && fragment.isAdded()) {
                String[] permissions;
                // Paths that may use the camera also request CAMERA. Every other path asks only
                // for storage read and write.
                switch (message.getPath()) {
                    case CAMERA:
                    case CHOOSE_IMAGE:
                    case CAMERA_CONTINUOUSLY:
                    case MULTI_PHOTO:
                        permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        break;
                    case ALBUM:
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        break;
                    case VIDEO:
                    case AUDIO:
                    case SAVE_IMAGE:
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        break;
                    default:
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        break;
                }
                // RxPermissions emits true only when every requested permission is granted. A
                // single denial sends NO_PERMISSION and a toast instead.
                new RxPermissions(fragment)
                        .request(
                                permissions)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isGranted) throws Throwable {
                                if (isGranted) {
                                    getResource(queryMap);
                                } else {
                                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                                            Common.NO_PERMISSION.status(), Common.NO_PERMISSION.message(), message.isInvokeFromQuickJs());
                                    MainThreadPostUtils.toast("请前往设置中开启权限");
                                }
                            }
                        });
                return true;
            }
            return false;
        } else {
            return this.getResource(queryMap);
        }
    }

    /**
     * 调用本地资源
     */
    private boolean getResource(Map<String, String> queryMap) {
        // Returns true once a flow has been started, including when continuous shooting finds no
        // service and does nothing. Returns false for an unknown path or when the fragment or
        // activity is gone.
        Fragment fragment = this.fragmentReference.get();
        if (fragment != null && fragment.isAdded()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                switch (this.message.getPath()) {
                    case CAMERA:
                        goToTakePhoto(activity);
                        break;
                    case ALBUM:
                        openAlbum(activity);
                        break;
                    case CHOOSE_IMAGE:
                        chooseImage(activity);
                        break;
                    case AUDIO:
                        BridgeUtil.picAudio(activity, SELECT_AUDIO_REQUEST_CODE);
                        break;
                    // The limits are set on BridgeUtil before the picker opens and are reset when
                    // absent. Without the reset, values from an earlier call would carry over.
                    // getValidDataStatus has already checked both numbers.
                    case VIDEO:
                        if (this.message != null && this.message.getQueryMap() != null) {
                            String maxNum = this.message.getQueryMap().get(MAX);
                            String maxSize = this.message.getQueryMap().get(MAX_SIZE);
                            if (!TextUtils.isEmpty(maxSize)) {
                                int nMaxSize = Integer.parseInt(maxSize);
                                BridgeUtil.setMaxFileVideoSize(nMaxSize);
                            } else {
                                BridgeUtil.resetMaxFileSize();
                            }
                            // A max value chooses the multi-video picker with that count. Without
                            // it, the single-video picker is used.
                            if (!TextUtils.isEmpty(maxNum)) {
                                int num = Integer.parseInt(maxNum);
                                BridgeUtil.setMaxPicNum(num);
                                BridgeUtil.picVideos(activity, SELECT_VIDEO_REQUEST_CODE);
                            } else {
                                BridgeUtil.resetMaxPicNum();
                                BridgeUtil.picVideo(activity, SELECT_VIDEO_REQUEST_CODE);
                            }
                        } else {
                            BridgeUtil.resetMaxPicNum();
                            BridgeUtil.resetMaxFileSize();
                            BridgeUtil.picVideo(activity, SELECT_VIDEO_REQUEST_CODE);
                        }
                        break;
                    case MULTI_PHOTO:
                        BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE, false, appKey);
                        break;
                    case CAMERA_CONTINUOUSLY:
                        // The service comes from the router. When it is absent, the error is only
                        // logged and the page receives no reply.
                        final VideoService mVideoService = RouteProvider.getInstance().getService(VideoService.class);
                        if (mVideoService == null) {
                            LogUtils.e("Can not find \"com.calsalia.app.maia.videokit:maia-videokit: ${xxx}\" in your build.gradle");
                            break;
                        }
                        final List<Uri> inUris = new ArrayList<>();
                        int continuousCount = 0;
                        if (this.message != null && this.message.getQueryMap() != null) {

                            String continuousCountStr = this.message.getQueryMap().get(CONTINUOUS_COUNT);
                            if (!TextUtils.isEmpty(continuousCountStr)) {
                                // Stays 0 when the key is absent, and that value is passed to the
                                // service unchanged.
                                continuousCount = Integer.parseInt(continuousCountStr);
                            }

                            String photoStr = this.message.getQueryMap().get(PHOTOS);
                            if (!TextUtils.isEmpty(photoStr)) {
                                // Strips brackets and quotes, then splits on commas. For example,
                                // ["/a.jpg","/b.jpg"] becomes two Uris. A path that contains a
                                // comma would be split in two.
                                photoStr = photoStr.replace("[", "").replace("]", "").replace("\"", "");
                                String[] photoList = photoStr.split(",");
                                for (String item : photoList) {
                                    if (!TextUtils.isEmpty(item)) {
                                        inUris.add(Uri.fromFile(new File(BridgeUtil.getFilePathWithoutScheme(item))));
                                    }
                                }
                            }
                        }
                        mVideoService.openCameraContinuously(inUris, continuousCount, new VideoService.MaiaCameraContinuouslyCallback() {
                            @Override
                            public void onSuccess(List<Uri> photosFromCamera) {
                                if (webViewReference == null) {
                                    return;
                                }

                                final IMaiaWebView webView = webViewReference.get();
                                if (webView == null) {
                                    return;
                                }

                                // Checked again because the callback can arrive long after launch,
                                // when the page or activity may already be gone.
                                FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
                                if (ActivityUtils.isActivityDestroyed(activity)) {
                                    return;
                                }

                                // Burst photos are compressed with the same query options as other
                                // photos, then returned in the list form.
                                if (photosFromCamera != null) {
                                    List<String> thirdLibPaths = new ArrayList<>();
                                    for (Uri uri : photosFromCamera) {
                                        String path = BridgeUtil.getPath(activity, uri);
                                        thirdLibPaths.add(path);
                                    }
                                    resizePicture(activity, thirdLibPaths, new ResizeCallback() {
                                        @Override
                                        public void complete(List<String> paths) {
                                            jsCallBack(webView, getLoadUrl(paths), Common.SUCCESS);
                                        }
                                    });
                                } else {
                                    jsCallBack(webView, Album.SELECT_PHOTO_FAIL);
                                    MainThreadPostUtils.toast(Album.SELECT_PHOTO_FAIL.message());
                                }
                            }

                            @Override
                            public void onFailPermission() {

                            }
                        });
                        break;
                    case SAVE_IMAGE:
                        savePhotoToAlbum(activity, queryMap);
                        break;
                    case PREVIEW:
                        previewPhoto(activity);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a base64 image, either bare or as a data URI, as a JPEG in the public DCIM/Camera
     * folder. Status 0 means saved, 1002 means decoding or writing failed, and 1003 means the
     * source key is missing.
     */
    private void savePhotoToAlbum(FragmentActivity activity, final Map<String, String> queryMap) {

        if (!TextUtils.isEmpty(queryMap.get("source"))) {
            String base64 = queryMap.get("source");
            // Adds a data-URI prefix to bare base64 so that split(",")[1] finds the payload in
            // both forms. For example, "abc" becomes "data:image/jpg;base64,abc".
            if (!base64.contains(",")) {
                base64 = "data:image/jpg;base64," + base64;
            }
            final String finalBase64 = base64;
            // Decoding and writing run on the io scheduler, and the reply runs on the main thread.
            // Exceptions other than IOException thrown inside create also reach onError through
            // RxJava's create.
            Observable.<Object>create(emitter -> {
                try{

                    // The name comes from the current milliseconds. An existing file with the same
                    // name is deleted below and replaced.
                    String filename = "img" + System.currentTimeMillis();
                    byte[] arr = Base64.decode(finalBase64.split(",")[1], Base64.DEFAULT);
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(arr, 0, arr.length);
                    if (bitmap == null) {
                        throw new IOException("decode image failed");
                    }
                    File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera");
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    File file = new File(appDir, filename + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    Uri localUri = Uri.fromFile(file);
                    // Broadcasts a media-scan request so that the new file shows up in the
                    // gallery.
                    GlobalConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    emitter.onNext(activity);
                }catch (IOException e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object value) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 0, "保存成功", message.isInvokeFromQuickJs());
                            MainThreadPostUtils.toast("保存成功，请到相册中查看");
                        }

                        @Override
                        public void onError(Throwable e) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1002, "base64转码失败", message.isInvokeFromQuickJs());
                            MainThreadPostUtils.toast("保存失败：" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1003,
                    "参数错误", message.isInvokeFromQuickJs());
        }
    }

    private void previewPhoto(FragmentActivity activity) {
        if (this.message == null) {
            return;
        }
        final Map<String, String> queryMap = this.message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return;
        }

        String paths = queryMap.get("paths");
        String thumbPaths = queryMap.get("thumbPaths");
        if (TextUtils.isEmpty(paths)) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1001, "paths传参非法", message.isInvokeFromQuickJs());
            return;
        }
        ArrayList<String> pathList = null;
        ArrayList<String> thumbPathList = null;
        try {
            Gson gson = new Gson();
            // A JSON parse error leaves pathList null, and that is then reported as code 1001.
            pathList = (ArrayList<String>) NBSGsonInstrumentation.fromJson(gson, paths, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (pathList == null || pathList.isEmpty()) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1001, "paths传参非法", message.isInvokeFromQuickJs());
            return;
        }

        if (pathList.size() > 9) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1002, "超过支持的最大图片个数", message.isInvokeFromQuickJs());
            return;
        }

        boolean pathParamsError = false;
        for (int index = 0; index < pathList.size(); index++) {
            String path = pathList.get(index);
            if (!TextUtils.isEmpty(path) && (path.startsWith("iceassets://") || path.startsWith("https://") || path.startsWith("http://"))) {
                if (path.startsWith("iceassets://")) {
                    path = BridgeUtil.decodePhotoPath(path);
                    pathList.set(index, path);
                }
            } else {
                pathParamsError = true;
                break;
            }
        }
        if (pathParamsError) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1001, "paths传参非法", message.isInvokeFromQuickJs());
            return;
        }

        // Optional. When present it must parse to a non-empty list, or code 1003 is returned.
        if (!TextUtils.isEmpty(thumbPaths)) {
            try {
                Gson gson = new Gson();
                thumbPathList = (ArrayList<String>) NBSGsonInstrumentation.fromJson(gson, thumbPaths, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (CollectionUtils.isEmpty(thumbPathList)) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                            null, 1003, "thumbPaths传参非法", message.isInvokeFromQuickJs());
                    return;
                }
            } catch (Exception e) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1003, "thumbPaths传参非法", message.isInvokeFromQuickJs());
                return;
            }
        }
        // Thumbnails must match the paths one to one. For example, 3 paths with 2 thumbs returns
        // 1003.
        if (!CollectionUtils.isEmpty(thumbPathList) && pathList.size() != thumbPathList.size()) {
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                    null, 1003, "thumbPaths传参非法", message.isInvokeFromQuickJs());
            return;
        }

        // An absent index is allowed and becomes 0 in the bundle. Otherwise it must be an integer
        // from 0 to size-1. For example, "3" with three paths returns 1000.
        String startIndex = queryMap.get("startPageIndex");
        if (startIndex != null) {
            if (!StringUtils.isIntegerNumber(startIndex)) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, "startPageIndex传参非法", message.isInvokeFromQuickJs());
                return;
            }
            int startAt = StringUtils.str2Int(startIndex, 0);
            if (startAt < 0 || startAt >= pathList.size()) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"),
                        null, 1000, "startPageIndex传参非法", message.isInvokeFromQuickJs());
                return;
            }
        }


        String text = queryMap.get("waterMark");
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        String color = queryMap.get("waterMarkColor");
        // The default colour is used when none is given or when Color.parseColor throws on the
        // supplied string.
        int textColor = Color.parseColor("#80E9E9E9");
        if (!TextUtils.isEmpty(color)) {
            try {
                textColor = Color.parseColor(color);
            } catch (Exception e) {
                textColor = Color.parseColor("#80E9E9E9");
            }
        }
        ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
        // Registered before the page opens so that open, failure and selection events reach the
        // page. Selection goes to closeCallback, with the index as a string.
        imageService.registerImagePreviewCallback(new ImageService.ImagePreviewCallback() {
            @Override
            public void onOpenPageSuccess() {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                        0, "成功", message.isInvokeFromQuickJs());
            }

            @Override
            public void onOpenPageFail(int code, String msg) {
                // Codes 1000 and 1002 from the preview service are forwarded with this handler's
                // messages. Any other code becomes 404.
                if (code == 1000) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                            1000, "startPageIndex传参非法", message.isInvokeFromQuickJs());
                } else if (code == 1002) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                            1002, "超过支持的最大图片个数", message.isInvokeFromQuickJs());
                } else {
                    BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                            404, "未知错误", message.isInvokeFromQuickJs());
                }
            }

            @Override
            public void onSelectImage(int index) {
                HashMap<String, Object> res = new HashMap<>();
                res.put("index", String.valueOf(index));
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("closeCallback"), res,
                        0, "成功", message.isInvokeFromQuickJs());
            }
        });

        // These bundle keys are the contract with the preview page. downHide is passed through as
        // the raw query string.
        Bundle data = new Bundle();
        data.putStringArrayList("image_preview_path_list", pathList);
        data.putStringArrayList("image_preview_thumb_list", thumbPathList);
        data.putInt("image_preview_start_page_index", StringUtils.str2Int(startIndex, 0));
        data.putString("image_water_mark", text);
        data.putInt("image_water_mark_color", textColor);
        data.putString("image_preview_down_visible", queryMap.get("downHide"));
        imageService.openImagePreviewPage(activity, data);
    }

    /**
     * Calls success(false) to skip editing when there is no source path, no message or query map,
     * or advanced is not "1". Otherwise it opens the edit page with the source file and the target
     * save path, adding the watermark position and, when a provider is registered, its title and
     * subtitle.
     */
    private void editPicture(final FragmentActivity activity,
                             final String path,
                             final String targetPath,
                             final EditCallback callback) {
        if (TextUtils.isEmpty(path) || this.message == null) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }
        Map<String, String> queryMap = this.message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }
        //是否编辑
        String advanced = queryMap.get(ADVANCED);
        if (!TextUtils.equals(advanced, String.valueOf(1))) {
            if (callback != null) {
                callback.success(false);
            }
            return;
        }

        String watermark = queryMap.get("watermark");
        final Bundle data = new Bundle();
        data.putParcelable("image_uri", Uri.fromFile(new File(BridgeUtil.getFilePathWithoutScheme(path))));
        data.putString("image_save_path", BridgeUtil.getFilePathWithoutScheme(targetPath));
        if (TextUtils.equals(String.valueOf(1), watermark)) {
            String markX = queryMap.get("markX");
            String markY = queryMap.get("markY");
            // Missing, unparsable or non-positive offsets fall back to 18. For example, markX "-5"
            // becomes 18.
            if (TextUtils.isEmpty(markX) || StringUtils.str2Float(markX, 0f) <= 0) {
                markX = "18";
            }
            if (TextUtils.isEmpty(markY) || StringUtils.str2Float(markY, 0f) <= 0) {
                markY = "18";
            }
            final Float finalMarkX = Float.parseFloat(markX);
            final Float finalMarkY = Float.parseFloat(markY);
            // With a watermark provider, the page opens inside the provider's callback, and the
            // return stops a second open. Without one, the watermark has no name or address.
            IPhotoWatermarkCallback photoWatermarkCallback = BundleHandlerContainer.getInstance().getPhotoWatermarkCallback();
            if (photoWatermarkCallback != null) {
                photoWatermarkCallback.getWatermarkInfo(true, new IPhotoWatermarkCallback.InfoCallback() {
                    @Override
                    public void onInfoCallback(String title, String subtitle) {
                        data.putString("image_show_mark", watermark);
                        data.putString("image_mark_address", subtitle);
                        data.putString("image_mark_name", title);
                        data.putFloat("image_mark_x", finalMarkX);
                        data.putFloat("image_mark_Y", finalMarkY);
                        openImageEditPage(activity, data, callback);
                    }
                });
                return;
            } else {
                data.putString("image_show_mark", watermark);
                data.putFloat("image_mark_x", finalMarkX);
                data.putFloat("image_mark_Y", finalMarkY);
            }
        }
        openImageEditPage(activity, data, callback);
    }

    /**
     * Registers the edit callback before opening the page. When the page closes, a file that
     * exists means success(true), and callers then read the target path they passed in. No file
     * means failed(), which callers report as CANCEL. The mode-click hooks only log.
     */
    private void openImageEditPage(final FragmentActivity activity,
                                   final Bundle data,
                                   final EditCallback callback) {
        ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
        imageService.registerImageEditCallback(new ImageService.ImageEditCallback() {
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
            public void onDoodleModeClick(View view) {
                LogUtils.e("onDoodleModeClick...");
            }

            @Override
            public void onMosaicModeClick(View view) {
                LogUtils.e("onMosaicModeClick...");
            }

            @Override
            public void onClipModeClick(View view) {
                LogUtils.e("onClipModeClick...");
            }

            @Override
            public void onTextModeClick(View view) {
                LogUtils.e("onTextModeClick...");
            }
        });
        imageService.openImageEditPage(activity, data);
    }

    /**
     * 图片压缩
     */
    private void resizePicture(final FragmentActivity activity,
                               List<String> paths,
                               final ResizeCallback callback) {
        // Returns the input list unchanged when there is nothing to compress. Otherwise each
        // existing file is compressed asynchronously, and callback.complete runs once all of them
        // have reported success or failure.
        if (paths == null || paths.isEmpty() || this.message == null) {
            if (callback != null) {
                callback.complete(paths);
            }
            return;
        }
        Map<String, String> queryMap = this.message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            if (callback != null) {
                callback.complete(paths);
            }
            return;
        }
        // Only files that exist are compressed. Each absolute path starts as not done in
        // flagStatusMap.
        List<File> filePaths = new ArrayList<>();
        final Map<String, Boolean> flagStatusMap = new ArrayMap<>();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String filePathWithoutScheme = BridgeUtil.getFilePathWithoutScheme(path);
            if (TextUtils.isEmpty(filePathWithoutScheme)) {
                continue;
            }
            File file = new File(filePathWithoutScheme);
            if (!file.exists()) {
                continue;
            }
            filePaths.add(file);
            flagStatusMap.put(file.getAbsolutePath(), false);
        }
        // When none of the paths exists, the original list, including empty entries, is returned
        // untouched.
        if (filePaths.isEmpty()) {
            if (callback != null) {
                callback.complete(paths);
            }
            return;
        }

        //图片压缩质量
        String quality = queryMap.get(QUALITY);
        //设置原图压缩阈值
        String threshold = queryMap.get(THRESHOLD);
        //宽
        String width = queryMap.get(WIDTH);
        //高
        String height = queryMap.get(HEIGHT);
        //是否创建缩略图
        String flagCreateThumb = queryMap.get(FLAG_CREATE_THUMB);
        //缩略图宽
        String thumbWidth = queryMap.get(THUMB_WIDTH);
        //缩略图高
        String thumbHeight = queryMap.get(THUMB_HEIGHT);
        // Compression runs only when a thumbnail, quality, width or height is requested. For
        // example, a query with only threshold=200 returns the original paths.
        if ((TextUtils.isEmpty(flagCreateThumb) || TextUtils.equals(flagCreateThumb, String.valueOf(0)))
                && TextUtils.isEmpty(quality)
                && TextUtils.isEmpty(width)
                && TextUtils.isEmpty(height)) {
            if (callback != null) {
                callback.complete(paths);
            }
            return;
        }

        // Maps each source path to its output path. The keys written through
        // String.valueOf(getFlag()) must equal the absolute paths used in flagStatusMap, or
        // isComplete never becomes true.
        final Map<String, String> flagTargetMap = new HashMap<>();
        for (int index = 0; index < filePaths.size(); index++) {
            File file = filePaths.get(index);
            int[] options = FileUtils.getImageOptions(file);
            final String srcWidth = String.valueOf(options[0]);
            final String srcHeight = String.valueOf(options[1]);
            final String filePath = file.getAbsolutePath();
            final String srcFileSize = FileUtils.getFileSize(filePath, 2, "K");
            final String fileName = file.getName();

            String fileAbsolutePath = file.getAbsolutePath();
            // Output files are named after the source's capture time, falling back to now. The
            // second time value adds the loop index, so files processed in the same millisecond
            // get different names, for example t and t+1.
            long takePhotoTime = getTakePhotoTime(fileAbsolutePath, this.appKey);
            if (takePhotoTime <= 0) {
                takePhotoTime = System.currentTimeMillis();
            }
            LogUtils.e("(" + fileName + ")压缩前：" + srcFileSize + ", 宽高：" + srcWidth + " x " + srcHeight);
            // Defaults when keys are absent: quality 1.0, size 0 by 0, threshold 0 and thumbnail
            // 60 by 60.
            PictureProvider.get(activity, file)
                    //设置图片质量
                    .setTargetQuality(StringUtils.str2Float(quality, 1.0f))
                    //设置压缩图存放路径
                    .setTargetSavePath(BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO)
                            + File.separator + BridgeUtil.getImageFileName(takePhotoTime, System.currentTimeMillis() + index))
                    //设置压缩图宽高
                    .resize(StringUtils.str2Int(width, 0), StringUtils.str2Int(height, 0))
                    //是否创建缩略图
                    .setCreateThumbnail(flagCreateThumb)
                    //设置文件压缩阈值大小
                    .setThreshold(StringUtils.str2Long(threshold, 0L))
                    //缩略图宽高
                    .resizeThumbnail(StringUtils.str2Int(thumbWidth, 60), StringUtils.str2Int(thumbHeight, 60))
                    //设置图片加载监听
                    .setBitmapLoadWatcher(new PictureProvider.BitmapLoadCallback(file.getAbsolutePath()) {
                        @Override
                        public void onSuccess(String path) {
                            int[] options = FileUtils.getImageOptions(new File(path));
                            String compressWidth = String.valueOf(options[0]);
                            String compressHeight = String.valueOf(options[1]);
                            String fileSize = FileUtils.getFileSize(path, 2, "K");
                            LogUtils.e("(" + new File(path).getName() + ")压缩后：" + fileSize + ", 宽高：" + compressWidth + " x " + compressHeight);
                            flagStatusMap.put(String.valueOf(this.getFlag()), true);
                            flagTargetMap.put(String.valueOf(this.getFlag()), path);
                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            LogUtils.e("(" + fileName + ")压缩后：压缩失败, " + e.getMessage());
                            flagStatusMap.put(String.valueOf(this.getFlag()), true);
                            // On failure the source path maps to itself, so the caller receives
                            // the original file in that position.
                            flagTargetMap.put(String.valueOf(this.getFlag()), String.valueOf(this.getFlag()));
                            if (isComplete()) {
                                notifyCompleted();
                            }
                        }

                        // All files, not just this one, must be marked done. Only the last
                        // callback to finish therefore sees true and notifies.
                        private boolean isComplete() {
                            boolean isCompleted = true;
                            for (Map.Entry<String, Boolean> state : flagStatusMap.entrySet()) {
                                if (!state.getValue()) {
                                    isCompleted = false;
                                    break;
                                }
                            }
                            return isCompleted;
                        }

                        // The output follows filePaths order, so empty or missing inputs are
                        // dropped. For example, [a, missing, b] becomes [a', b'].
                        private void notifyCompleted() {
                            List<String> paths = new ArrayList<>();
                            Iterator<File> iterator = filePaths.iterator();
                            while (iterator.hasNext()) {
                                File file = iterator.next();
                                paths.add(flagTargetMap.get(file.getAbsolutePath()));
                            }
                            if (callback != null) {
                                callback.complete(paths);
                            }
                        }
                    })
                    //开始运行压缩任务
                    .startTask();
        }
    }

    /**
     * success(true) means an edited file exists at the target path. success(false) means editing
     * was skipped and the source should be used. failed() means the edit page closed without
     * producing a file.
     */
    private interface EditCallback {
        void success(boolean isEdited);

        void failed();
    }

    private interface ResizeCallback {
        void complete(List<String> paths);
    }

    /**
     * Checks the optional query keys in a fixed order and returns the first error found. max must
     * be 1..9. edit and createThumb must be 0 or 1. threshold must be a long of 0 or more. maxSize
     * must be 1..20480. continuousCount must be 1..9. Width/height and thumbWidth/thumbHeight must
     * be given together as positive integers.
     */
    private Common getValidDataStatus(Map<String, String> queryMap) {
        String max = queryMap.get(MAX);
        if (!TextUtils.isEmpty(max)) {
            if (!StringUtils.isIntegerNumber(max)) {
                return Common.PARAM_MAX_ERROR;
            }
            Integer count = Integer.valueOf(max);
            if (count <= 0 || count > 9) {
                return Common.PARAM_MAX_ERROR;
            }
        }

        String edit = queryMap.get(EDIT);
        if (!TextUtils.isEmpty(edit)) {
            if (!TextUtils.equals(edit, String.valueOf(0)) && !TextUtils.equals(edit, String.valueOf(1))) {
                return Common.PARAM_EDIT_ERROR;
            }
        }

        String quality = queryMap.get(QUALITY);
        if (!TextUtils.isEmpty(quality)) {
            if (!StringUtils.isFloatNumber(quality)) {
                return Common.PARAM_QUALITY_ERROR;
            }
            // Quality must lie in (0, 1]. For example, "0" and "1.5" are rejected and "1" is
            // accepted.
            double count = Float.valueOf(quality);
            if (StringUtils.compareTo(count, 0.0) <= 0 || StringUtils.compareTo(count, 1.0) > 0) {
                return Common.PARAM_QUALITY_ERROR;
            }
        }

        String threshold = queryMap.get(THRESHOLD);
        if (!TextUtils.isEmpty(threshold)) {
            if (!StringUtils.isLongNumber(threshold) || Long.valueOf(threshold) < 0) {
                return Common.PARAM_THRESHOLD_ERROR;
            }
        }

        String width = queryMap.get(WIDTH);
        String height = queryMap.get(HEIGHT);
        if (!TextUtils.isEmpty(width)) {
            // A width without a height is reported as a height error, and vice versa below. For
            // example, width=100 alone returns PARAM_HEIGHT_ERROR.
            if (TextUtils.isEmpty(height)) {
                return Common.PARAM_HEIGHT_ERROR;
            }
            if (!StringUtils.isIntegerNumber(width)) {
                return Common.PARAM_WIDTH_ERROR;
            }
            Integer count = Integer.valueOf(width);
            if (count <= 0) {
                return Common.PARAM_WIDTH_ERROR;
            }
        }

        if (!TextUtils.isEmpty(height)) {
            if (TextUtils.isEmpty(width)) {
                return Common.PARAM_WIDTH_ERROR;
            }
            if (!StringUtils.isIntegerNumber(height)) {
                return Common.PARAM_HEIGHT_ERROR;
            }
            Integer count = Integer.valueOf(height);
            if (count <= 0) {
                return Common.PARAM_HEIGHT_ERROR;
            }
        }

        // details is checked only for the album path, against null rather than empty. An empty
        // details value therefore fails, because it is neither "0" nor "1".
        if (TextUtils.equals(message.getPath(), ALBUM)) {
            String details = queryMap.get(DETAIL);
            if (details != null
                    && !TextUtils.equals(details, String.valueOf(0)) && !TextUtils.equals(details, String.valueOf(1))) {
                return Common.PARAM_DETAILS_ERROR;
            }
        }

        String flagCreateThumb = queryMap.get(FLAG_CREATE_THUMB);
        if (!TextUtils.isEmpty(flagCreateThumb)) {
            if (!TextUtils.equals(flagCreateThumb, String.valueOf(0)) && !TextUtils.equals(flagCreateThumb, String.valueOf(1))) {
                return Common.PARAM_IS_GET_THUMBNAIL_ERROR;
            }
        }

        String thumbWidth = queryMap.get(THUMB_WIDTH);
        String thumbHeight = queryMap.get(THUMB_HEIGHT);
        if (!TextUtils.isEmpty(thumbWidth)) {
            if (TextUtils.isEmpty(thumbHeight)) {
                return Common.PARAM_THUMB_HEIGHT_ERROR;
            }
            if (!StringUtils.isIntegerNumber(thumbWidth)) {
                return Common.PARAM_THUMB_WIDTH_ERROR;
            }
            Integer count = Integer.valueOf(thumbWidth);
            if (count <= 0) {
                return Common.PARAM_THUMB_WIDTH_ERROR;
            }
        }

        if (!TextUtils.isEmpty(thumbHeight)) {
            if (TextUtils.isEmpty(thumbWidth)) {
                return Common.PARAM_THUMB_WIDTH_ERROR;
            }
            if (!StringUtils.isIntegerNumber(thumbHeight)) {
                return Common.PARAM_THUMB_HEIGHT_ERROR;
            }
            Integer count = Integer.valueOf(thumbHeight);
            if (count <= 0) {
                return Common.PARAM_THUMB_HEIGHT_ERROR;
            }
        }

        String maxSize = queryMap.get(MAX_SIZE);
        if (!TextUtils.isEmpty(maxSize)) {
            if (!StringUtils.isIntegerNumber(maxSize)) {
                return Common.PARAM_MAX_SIZE_ERROR;
            }
            Integer count = Integer.valueOf(maxSize);
            if (count <= 0 || count > 20480) {
                return Common.PARAM_MAX_SIZE_ERROR;
            }
        }

        String continuousCounts = queryMap.get(CONTINUOUS_COUNT);
        if (!TextUtils.isEmpty(continuousCounts)) {
            if (!StringUtils.isIntegerNumber(continuousCounts)) {
                return Common.PARAM_CONTINUOUS_COUNT_ERROR;
            }
            Integer count = Integer.valueOf(continuousCounts);
            if (count <= 0 || count > 9) {
                return Common.PARAM_CONTINUOUS_COUNT_ERROR;
            }
        }

        return Common.SUCCESS;
    }

    /**
     * True only for the album path with details exactly "1". This selects the details array in
     * getLoadUrl.
     */
    private boolean isDecodeDetailsPaths() {
        if (this.message == null) {
            return false;
        }
        if (!TextUtils.equals(this.message.getPath(), ALBUM)) {
            return false;
        }
        Map<String, String> queryMap = this.message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        String details = queryMap.get(DETAIL);
        if (!TextUtils.equals(details, String.valueOf(1))) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for an empty path or a missing file. Otherwise it returns the file's last-modified
     * time. For files inside this app's PHOTO directory named JPEG_<yyyyMMdd>_<HHmmss>_….jpg, the
     * first two underscore-separated parts are parsed as the capture time in the device's time
     * zone.
     */
    private long getTakePhotoTime(String path, String appKey) {
        String filePath = BridgeUtil.getFilePathWithoutScheme(path);
        if (TextUtils.isEmpty(filePath)) {
            return 0L;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return 0L;
        }
        long lastModified = file.lastModified();
        if (lastModified <= 0) {
            lastModified = 0L;
        }
        String absolutePath = file.getAbsolutePath();
        String dirPath = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfBridge.PHOTO);
        if (!absolutePath.startsWith(dirPath)) {
            return lastModified;
        }
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return lastModified;
        }
        if (fileName.startsWith("JPEG_") && fileName.endsWith(".jpg")) {
            fileName = fileName.replace("JPEG_", "").replace(".jpg", "");
            String[] time = fileName.split("_");
            // Names with fewer than two parts after the prefix is removed keep the last-modified
            // time. A parse error is logged and also keeps it.
            if (time.length < 2) {
                return lastModified;
            }
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                Date date = dateFormat.parse(time[0] + "_" + time[1]);
                lastModified = date.getTime();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            return lastModified;
        }
        return lastModified;
    }

    /**
     * Strips any scheme from both paths, then compares the file URIs built from them as strings.
     * No canonicalisation such as resolving symlinks is done.
     */
    private boolean isSameFilePath(String pathA, String pathB) {
        String filePathA = BridgeUtil.getFilePathWithoutScheme(pathA);
        String filePathB = BridgeUtil.getFilePathWithoutScheme(pathB);
        File fileA = new File(filePathA);
        File fileB = new File(filePathB);
        Uri uriA = Uri.fromFile(fileA);
        Uri uriB = Uri.fromFile(fileB);
        if (TextUtils.equals(uriA.toString(), uriB.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Writes a PNG thumbnail next to the source as <name>_thumb.png and returns its path, or ""
     * when no name can be derived or writing fails. Video files use the platform video thumbnail.
     * Other files are scaled so the longer side is 60, for example 1200x800 becomes 60x40.
     */
    public static String getVideoThumbnailPath(final String videoPath) {
        File file = getVideoThumbnailFile(videoPath);
        LogUtils.d(videoPath + file);
        if (file != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                boolean isVideo = MediaFileProvider.isVideoFile(videoPath);
                if (isVideo) {
                    ThumbnailUtils.createVideoThumbnail(videoPath, 2).compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    Bitmap bt = NBSBitmapFactoryInstrumentation.decodeFile(videoPath);
                    int width = bt.getWidth();
                    int height = bt.getHeight();
                    if (width > height) {
                        width = 60;
                        height = bt.getHeight() * 60 / bt.getWidth();
                    } else {
                        height = 60;
                        width = bt.getWidth() * 60 / bt.getHeight();
                    }
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(bt, width, height);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
            } catch (Exception e) {
                // On any failure the stream is closed and the partial file deleted, so
                // findVideoThumbnailPath will not return a broken thumbnail.
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                file.delete();
            }
            LogUtils.d(file.getAbsolutePath());
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Returns null when the file is missing, is not a regular file or has no extension. Only the
     * last extension is replaced, so /x/a.b.mp4 becomes /x/a.b_thumb.png.
     */
    private static File getVideoThumbnailFile(final String videoFilePath) {
        File thumbFile = null;
        File videoFile = new File(videoFilePath);
        if (videoFile.exists() && videoFile.isFile()) {
            String fileName = videoFile.getName();
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            String[] fileInfos = fileName.split("\\.");
            if (fileInfos.length < 2) {
                return null;
            }
            String suffix = fileInfos[fileInfos.length - 1];
            fileName = fileName.substring(0, fileName.length() - suffix.length() - 1);
            thumbFile = new File(videoFile.getParent(), (fileName + "_thumb.png"));
        }
        return thumbFile;
    }

    /**
     * Returns null when no thumbnail file exists, where getVideoThumbnailPath returns "" instead.
     */
    public static String findVideoThumbnailPath(final String videoFilePath) {
        File file = getVideoThumbnailFile(videoFilePath);
        if (file != null && file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * For a list, videos and fileSizes line up one entry per input, and thumbs holds only the
     * thumbnails that were found. Empty lists are left out. A null list gives GET_FAIL. The reply
     * uses the same javascript: wrapper as getLoadUrl.
     */
    private String getVideoLoadUrl(List<String> videos) {
        Map<String, Object> data = new ArrayMap<>();
        if (videos != null) {
            if (videos != null) {
                List<String> thumbnails = new ArrayList<>(videos.size());
                List<String> urlVideos = new ArrayList<>(videos.size());
                List<Long> fileSizeList = new ArrayList<>(videos.size());
                for (String vedio : videos) {
                    urlVideos.add(BridgeUtil.encodePhotoPath(vedio));
                    String thumbPath = findVideoThumbnailPath(BridgeUtil.getFilePathWithoutScheme(vedio));
                    if (!TextUtils.isEmpty(thumbPath)) {
                        thumbnails.add(BridgeUtil.encodePhotoPath(thumbPath));
                    }
                    fileSizeList.add(FileUtils.getFileSize(BridgeUtil.getFilePathWithoutScheme(vedio)));
                }
                if (!urlVideos.isEmpty()) {
                    data.put("videos", urlVideos);
                }
                if (!thumbnails.isEmpty()) {
                    data.put("thumbs", thumbnails);
                }
                if (!fileSizeList.isEmpty()) {
                    data.put("fileSizes", fileSizeList);
                }
            }
            data.put("status", String.valueOf(Common.SUCCESS.status()));
            data.put("message", String.valueOf(Common.SUCCESS.message()));
        } else {
            data.put("status", String.valueOf(Common.GET_FAIL.status()));
            data.put("message", String.valueOf(Common.GET_FAIL.message()));
        }
        String json = JSON.toJSONString(data);
        String callback = "";
        if (this.message != null && this.message.getQueryMap() != null) {
            callback = this.message.getQueryMap().get("callback");
        }
        if (TextUtils.isEmpty(callback)) {
            return "";
        }
        return "javascript:" + callback + "('" + json + "')";
    }


    /**
     * Routes by display label, not by key, so the strings held in the action-sheet array must be
     * the label constants.
     */
    private void chooseImageByType(FragmentActivity activity, String item) {
        if (TextUtils.equals(ACTION_SHEET_CAMERA_TEXT, item)) {
            goToTakePhoto(activity);
        } else if (TextUtils.equals(ACTION_SHEET_ALBUM_TEXT, item)) {
            openAlbum(activity);
        }
    }

    /**
     * A max of "1" opens the single picker, using the crop request code when edit is "1". A larger
     * max opens the multi picker with the advanced flag and ignores edit. No max resets the limit
     * and opens the single picker. The count is set on BridgeUtil before launch.
     */
    private void openAlbum(FragmentActivity activity) {
        if (this.message != null && this.message.getQueryMap() != null) {//设置最大可选图片个数
            String maxNum = this.message.getQueryMap().get(MAX_PICTURE_NUM);

            String edit = this.message.getQueryMap().get("edit");

            String enlarge = this.message.getQueryMap().get(ADVANCED);

            if (!TextUtils.isEmpty(maxNum)) {
                int num = Integer.valueOf(maxNum);
                if (num == 1) {
                    BridgeUtil.setMaxPicNum(1);
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        BridgeUtil.picPhoto(activity, SELECT_CROP_PHOTO_REQUEST_CODE);
                    } else {
                        BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                    }
                } else {//多选
                    BridgeUtil.setMaxPicNum(num);
                    BridgeUtil.picPhotos(activity, THIRD_LIB_PHOTO_REQUEST_CODE, TextUtils.equals(enlarge, String.valueOf(1)), appKey);
                }
            } else {
                BridgeUtil.resetMaxPicNum();
                if (TextUtils.equals(edit, String.valueOf(1))) {
                    BridgeUtil.picPhoto(activity, SELECT_CROP_PHOTO_REQUEST_CODE);
                } else {
                    BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
                }
            }
        } else {
            BridgeUtil.resetMaxPicNum();
            BridgeUtil.picPhoto(activity, SELECT_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * The Uri returned for the capture is kept in imageUri so that the result case can find the
     * photo. edit "1" chooses the crop chain. An IOException from preparing the capture reports
     * TAKE_PHOTO_FAIL.
     */
    private void goToTakePhoto(FragmentActivity activity) {
        try {
            if (this.message != null && this.message.getQueryMap() != null) {
                String edit = this.message.getQueryMap().get(EDIT);
                if (!TextUtils.isEmpty(edit)) {
                    //是否裁剪 1.是 0否
                    if (TextUtils.equals(edit, String.valueOf(1))) {
                        imageUri = BridgeUtil.takePhoto(activity, this.appKey, TAKE_CROP_PHOTO_REQUEST_CODE);
                    } else {
                        imageUri = BridgeUtil.takePhoto(activity, this.appKey, TAKE_PHOTO_REQUEST_CODE);
                    }
                } else {
                    imageUri = BridgeUtil.takePhoto(activity, this.appKey, TAKE_PHOTO_REQUEST_CODE);
                }
            } else {
                imageUri = BridgeUtil.takePhoto(activity, this.appKey, TAKE_PHOTO_REQUEST_CODE);
            }
        } catch (IOException e) {
            LogUtils.e(e);
            jsCallBack(webViewReference.get(), Camera.TAKE_PHOTO_FAIL);
        }
    }

    /**
     * 点击选择图片
     */
    private void chooseImage(FragmentActivity activity) {
        // Builds the source list from sourceType. Arrays of length 1 or 2 are mapped item by item,
        // and unknown items are skipped. Length 0 or 3 and above falls back to both sources, and
        // so does a list left empty by a parse error or unknown items. For example, ["camera"]
        // goes straight to the camera, while ["video"] shows both choices.
        final Map<String, String> queryMap = this.message.getQueryMap();
        final JSONArray actionSheetArray = new JSONArray();
        //此处先检查传递过来的值
        if (!CollectionUtils.isEmpty(queryMap) && !TextUtils.isEmpty(queryMap.get(PARAM_SOURCE_TYPE))) {
            try {
                String source = queryMap.get(PARAM_SOURCE_TYPE);
                JSONArray sourceArray = new JSONArray(source);
                if (sourceArray.length() < 1 || sourceArray.length() >= 3) {
                    actionSheetArray.put(ACTION_SHEET_CAMERA_TEXT);
                    actionSheetArray.put(ACTION_SHEET_ALBUM_TEXT);
                } else {
                    for (int i = 0; i < sourceArray.length(); i++) {
                        String item = sourceArray.getString(i);
                        if (TextUtils.isEmpty(getChooseImageItemText(item))) {
                            continue;
                        }
                        actionSheetArray.put(getChooseImageItemText(item));
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e);
            } finally {
                if (actionSheetArray.length() == 0) {
                    actionSheetArray.put(ACTION_SHEET_CAMERA_TEXT);
                    actionSheetArray.put(ACTION_SHEET_ALBUM_TEXT);
                }
            }
        } else {
            actionSheetArray.put(ACTION_SHEET_CAMERA_TEXT);
            actionSheetArray.put(ACTION_SHEET_ALBUM_TEXT);
        }

        // Two entries show the action sheet. A click view without a position tag is treated as
        // cancel. Either way the dialog is dismissed afterwards.
        if (actionSheetArray.length() == 2) {
            ActionSheet.ActionSheetBuilder actionSheetBuilder = new ActionSheet.ActionSheetBuilder(this.webViewReference.get().getContext());
            actionSheetBuilder.setItems(actionSheetArray);
            actionSheetBuilder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(LongForDialog dialog, View view) {
                    if (view.getTag(R.id.maia_webkit_item_tag) == null) {
                        IMaiaWebView webView = webViewReference.get();
                        if (webView == null) {
                            return;
                        }
                        jsCallBack(webView, Common.CANCEL);
                    } else {
                        int position = (int) view.getTag(R.id.maia_webkit_item_tag);
                        try {
                            chooseImageByType(activity, actionSheetArray.getString(position));
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    }
                    dialog.dismiss();
                }
            });
            actionSheetBuilder.create().show();
        } else if (actionSheetArray.length() == 1) {
            try {
                chooseImageByType(activity, actionSheetArray.getString(0));
            } catch (JSONException e) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null,
                        1200, "请使用数组对象", message.isInvokeFromQuickJs());
            }
        }
    }


    /**
     * Returns an empty string for anything other than "camera" or "album". chooseImage uses that
     * to skip the item.
     */
    private String getChooseImageItemText(String item) {
        String itemText = "";
        if (TextUtils.equals(ACTION_SHEET_CAMERA, item)) {
            itemText = ACTION_SHEET_CAMERA_TEXT;
        } else if (TextUtils.equals(ACTION_SHEET_ALBUM, item)) {
            itemText = ACTION_SHEET_ALBUM_TEXT;
        }
        return itemText;
    }

    /**
     * Writes thumbnails for the given videos on a background thread, then calls onSuccess on the
     * main thread once all are done. It does so whatever the outcome for each file, because
     * getVideoThumbnailPath swallows errors.
     */
    static class VideoCreateThumb extends AsyncTask<Void, Void, Object> {

        private List<String> videoPaths;
        private Callback callback;

        public VideoCreateThumb(List<String> videoPaths, Callback callback) {
            this.videoPaths = videoPaths;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            if (this.videoPaths != null) {
                for (int i = 0; i < this.videoPaths.size(); i++) {
                    String videoPath = this.videoPaths.get(i);
                    videoPath = BridgeUtil.getFilePathWithoutScheme(videoPath);
                    getVideoThumbnailPath(videoPath);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (this.callback != null) {
                this.callback.onSuccess();
            }
            super.onPostExecute(o);
        }

        interface Callback {
            void onSuccess();
        }
    }

}
