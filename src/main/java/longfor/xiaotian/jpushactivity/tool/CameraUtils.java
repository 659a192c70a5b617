/*
 * Starts camera capture, QR scanning and gallery picking for a page in an IMaiaWebView, and routes
 * the results back to its JavaScript handlers. openCamera and openQrCode first request the camera
 * permission. openCamera writes the photo to a timestamped file and keeps its Uri and the current
 * CustomHandler.handlerStr in static fields. The host activity must forward onActivityResult here,
 * where resultCode 17 (IDCardCamera path, optionally resized), REQUEST_FILE_PICKER and
 * CAMERA_REQUEST_CODE are dispatched. Scan results go straight from the scanner callback to
 * WebViewUtils.erweima.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.provider.PictureProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.camera.IDCardCamera;
import longfor.xiaotian.jpushactivity.handler.CustomHandler;

public class CameraUtils {
    /**
     * Set by openCamera and read back when the CAMERA_REQUEST_CODE result arrives; because it is
     * static, one capture at a time is tracked.
     */
    public static Uri uri;

    private static String cameraPath;
    /**
     * Handler name captured when the camera opens, so a later change to CustomHandler.handlerStr
     * does not redirect the photo result.
     */
    private static String cameraHandler;
    public static String SAVED_IMAGE_DIR_PATH =
                    Environment.getExternalStorageDirectory().getPath() + "/AppName/camera/";
    public static final int CAMERA_REQUEST_CODE = 30;
    /**
     * Matches the literal 10 that choosePhoto passes to forResult.
     */
    public static final int REQUEST_FILE_PICKER = 10;


    /**
     * 相机
     *
     */
    public static void openCamera(final Activity mContext) {
        // The handler is captured before the asynchronous permission check runs.
        cameraHandler = CustomHandler.handlerStr;
        // The activity is cast to FragmentActivity, so callers must pass one.
        PermissionUtils.checkPermission((FragmentActivity) mContext, Manifest.permission.CAMERA, new PermissionUtils.Result() {
            @Override
            public void onResult(boolean aBoolean) {
                if (aBoolean) {
                    // 定义图片存放的路径
                    new File(SAVED_IMAGE_DIR_PATH).mkdirs();
                    // Millisecond timestamps keep successive photos from overwriting each other.
                    cameraPath = SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".png";
                    uri = Uri.fromFile(new File(cameraPath));
                    Intent intent2 = new Intent();
                    // 指定调用相机拍照后照片的储存路径
                    intent2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes to that file, so the result branch reads
                    // the file rather than the returned intent.
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    mContext.startActivityForResult(intent2, CAMERA_REQUEST_CODE);
                } else {
                    ToastUtil.showLongToast(mContext, "请允许摄像权限");
                }
            }
        });

    }

    /**
     * 扫码
     *
     */
    public static void openQrCode(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        PermissionUtils.checkPermission((FragmentActivity) mContext, Manifest.permission.CAMERA, new PermissionUtils.Result() {
            @Override
            public void onResult(boolean aBoolean) {
                LogUtils.d("callQrCode" + aBoolean);
                if (aBoolean) {
                    startMaiaScanCode(mContext,mBridgeWebview,handler);
                } else {
                    ToastUtil.showLongToast(mContext, "请允许摄像权限");
                }
            }
        });
    }

    /**
     * 相册
     *
     * @param activity
     */
    public static void choosePhoto(Activity activity) {
        // Single-image picker whose result comes back through onActivityResult with
        // REQUEST_FILE_PICKER.
        Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine()) // for glide-V4
                .forResult(10);
    }


    public static void onActivityResult(Activity act, final IMaiaWebView mWebView, int requestCode, int resultCode, Intent intent) {
        LogUtils.d("requestCode: " + requestCode + " | resultCode:" + resultCode);
        final String handlerStr = CustomHandler.handlerStr;
        // resultCode 17 is tested before any request code, so this branch wins whatever request
        // code the result carries.
        if (resultCode == 17) {
            final Message mMessages = CustomHandler.mMessages;
            final String path = IDCardCamera.getImagePath(intent);
            // The query parameters of the pending bridge message supply both the JS callback name
            // and the resize options.
            final Map<String, String> map = mMessages.getQueryMap();
            final String fun = map.get("callback");
            if (!TextUtils.isEmpty(path)) {
                LogUtils.d(path);
                resizePicture(act, map, path, new ResizeCallback() {
                    @Override
                    public void complete(String resizePicPath) {
                        if (!TextUtils.isEmpty(resizePicPath)) {
                            //如果有压缩图则传递给web
                            Map<String, String> resultMap = new HashMap<>();
                            // A thumbnail is reported only if PictureProvider finds one for the
                            // resized file.
                            String thumbPath = PictureProvider.findThumbnailPath(BridgeUtil.getFilePathWithoutScheme(resizePicPath));
                            if (!TextUtils.isEmpty(thumbPath)) {
                                resultMap.put("thumb", BridgeUtil.encodePhotoPath(thumbPath));
                            }
                            resultMap.put("path", BridgeUtil.encodePhotoPath(resizePicPath));
                            resultMap.put("openType", map.get("openType"));
                            LogUtils.d("拍照参数  "+ resultMap);
                            BridgeUtil.requestJsMethod(mWebView, fun, resultMap);
                        }
                    }
                });
            } else {
                // When there is no image path, the callback receives error code 1001 with a retry
                // message.
                BridgeUtil.requestJsMethod(mWebView, fun, null, 1001, "拍照失败，请重试", false);
            }
        } else if (requestCode == REQUEST_FILE_PICKER) {
            // A picker closed without a choice returns a null intent, and the page is not
            // notified.
            if (intent == null) {
                return;
            }
            List<Uri> uris = Matisse.obtainResult(intent);
            if (uris != null && !uris.isEmpty()) {
                // Only the first Uri is used, which matches the single selection allowed by
                // choosePhoto.
                Uri uri = uris.iterator().next();
                LogUtils.d("图片uri|" + uri);
                String realPath = FileUtils.getRealFilePath(act, uri);
                LogUtils.d("图片path|" + realPath);
                if (StringUtils.isNotEmpty(realPath)) {
                    // 获取图片文件
                    WebViewUtils.getImage(act, mWebView, realPath, handlerStr);
                } else {
                    MainThreadPostUtils.toast("选择文件路径为空");
                    WebViewUtils.noPic(mWebView, handlerStr);
                }
            }

        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // Reads the file chosen in openCamera rather than the result intent; if that file does
            // not exist, for example after a cancelled capture, noPic is sent.
            String realPath = uri != null ? uri.getPath() : null;
            if (realPath != null && new File(realPath).exists()) {
                WebViewUtils.getImage(act, mWebView, realPath, cameraHandler);
            } else {
                // 加载图片失败
                WebViewUtils.noPic(mWebView, cameraHandler);
            }
        }
    }


    /**
     * 调用maia扫码SDK
     * */
    private static  void startMaiaScanCode(final Activity mContext,final IMaiaWebView mBridgeWebview,final  String handler){
        ScanCodeService scanCodeService = RouteProvider.getInstance().getService(ScanCodeService.class);
        // The callback is registered before openPage so the scan result reaches this handler. Only
        // the context-free onSuccess and onFail act; the Context variants are empty.
        scanCodeService.registerCallback(new ScanCodeService.Callback() {
            @Override
            public void onSuccess(Context context, MaiaResult result) {

            }

            @Override
            public void onSuccess(MaiaResult result) {
                LogUtils.d(result.getText());
                WebViewUtils.erweima(mContext, mBridgeWebview, result.getText(), handler);
            }

            @Override
            public void onFail(Context context, int code, String text) {
            }

            @Override
            public void onFail(int code, String text) {
                MainThreadPostUtils.toast(text);
            }

            @Override
            public void onCancel() {
                MainThreadPostUtils.toast("扫码取消");
            }
        });
        scanCodeService.openPage(LibraryType.HUAWEI, SupportType.All, Integer.MAX_VALUE, "");
    }

    /**
     * 压缩图片
     *
     */
    private static void resizePicture(Activity activity, final Map<String, String> map, final String path, final ResizeCallback callback) {

        File imageFile = new File(path);
        // A missing source file yields an empty path, which the caller treats as nothing to send.
        if (!imageFile.exists()) {
            callback.complete("");
            return;
        }

        final String quality = map.get("quality");
        final String threshold = map.get("threshold");
        final String width = map.get("width");  //宽度
        final String height = map.get("height"); //高度
        final String createThumb = map.get("createThumb");
        final String thumbWidth = map.get("thumbWidth"); //缩略图宽度
        final String thumbHeight = map.get("thumbHeight");  //缩略图高度

        // When no thumbnail, quality, width or height is requested, the original path is returned
        // untouched; a threshold on its own does not trigger compression.
        if ((TextUtils.isEmpty(createThumb) || TextUtils.equals(createThumb, String.valueOf(0)))
                        && TextUtils.isEmpty(quality) && TextUtils.isEmpty(width) && TextUtils.isEmpty(height)) {
            if (callback != null) {
                callback.complete(path);
            }
            return;
        }

        // The original dimensions and file size are read only for the log line below.
        int[] options = FileUtils.getImageOptions(imageFile);
        final String before_w = String.valueOf(options[0]);
        final String before_h = String.valueOf(options[1]);
        final String before_ws = FileUtils.getFileSize(imageFile.getAbsolutePath(), 2, "K");

        final long time = System.currentTimeMillis();
        final String imageName = imageFile.getName();

        LogUtils.e("(" + imageName + ")压缩前：" + before_ws + ", 宽高：" + before_w + " x " + before_h);

        // Fallbacks passed to the parsers when a parameter is absent: quality 1.0, width and
        // height 0, threshold 0, thumbnail 60 x 60.
        PictureProvider.get((FragmentActivity) activity, imageFile)
                        .setTargetQuality(StringUtils.str2Float(quality, 1.0f))				//图片需要压缩的质量
                        .setTargetSavePath(imageFile.getParent() + File.separator + BridgeUtil.getImageFileName(time, System.currentTimeMillis())) //压缩图保存的路径
                        .resize(StringUtils.str2Int(width, 0),		//调整图片的宽度
                                        StringUtils.str2Int(height, 0))	//调整图片的高度
                        .setCreateThumbnail(createThumb)									//是否生成缩略图
                        .setThreshold(StringUtils.str2Long(threshold, 0L))//压缩文件的阈值
                        .resizeThumbnail(StringUtils.str2Int(thumbWidth, 60),  //调整缩略图的宽度
                                        StringUtils.str2Int(thumbHeight, 60)) //调整缩略图的高度
                        .setBitmapLoadWatcher(new PictureProvider.BitmapLoadCallback(imageFile.getAbsolutePath()) {
                            @Override
                            public void onSuccess(String targetPictureSaveAbsolutePath) {
                                int[] options = FileUtils.getImageOptions(new File(targetPictureSaveAbsolutePath));
                                String after_w = String.valueOf(options[0]);
                                String after_h = String.valueOf(options[1]);
                                String after_ws = FileUtils.getFileSize(targetPictureSaveAbsolutePath, 2, "K");

                                LogUtils.e("(" + new File(targetPictureSaveAbsolutePath).getName() + ")压缩后：" + after_ws + ", 宽高：" + after_w + " x " + after_h);

                                notifyCompleted(targetPictureSaveAbsolutePath);
                            }

                            @Override
                            public void onFail(Exception exception) {
                                LogUtils.e("(" + imageName + ")压缩后：" + "压缩失败, " + exception.getMessage());
                                // On failure the original path is passed on, so the page still
                                // receives the unresized photo.
                                notifyCompleted(path);
                            }

                            private void notifyCompleted(String imgPath) {
                                if (callback != null) {
                                    callback.complete(imgPath);
                                }
                            }
                        })
                        .startTask();
    }

    /**
     * Receives the final image path, or an empty string when the source file is missing.
     */
    private interface ResizeCallback {
        void complete(String path);
    }

}
