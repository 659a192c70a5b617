/*
 * Routes bridge messages from the web page to native actions by the message host. Each action gets
 * the query's "handler" value along with the activity and web view stored at register or start.
 * Hosts with no branch return false and matched hosts return true. The "IDCardCamera" host reads
 * "callback" and "openType" from the same message, installs a cancel listener that replies to the
 * page through the bridge, and opens one of four capture modes. The last message and its handler
 * value sit in static fields, so every instance sees whichever message arrived most recently.
 */
package longfor.xiaotian.jpushactivity.handler;

import android.app.Activity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.IResultBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import longfor.xiaotian.jpushactivity.camera.CameraStateManger;
import longfor.xiaotian.jpushactivity.camera.IDCardCamera;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.WebViewUtils;

/**
 * 可参考的写法
 * 下面为额外的实现类
 */
public class CustomHandler implements IResultBridgehandler {

    //身份证正面
    public static final String OPEN_ID_CARD_CAMERA_FACE = "0";
    //身份证反面
    public static final String OPEN_ID_CARD_CAMERA_BACK = "1";
    //护照照相
    public static final String OPEN_PASSPORT_CAMERA = "2";

    public static final String OPEN_FILE_CAMERA = "3";

    /**
     * Set by both onRegister and onStart with no check of which activity is calling, so the later
     * call wins.
     */
    protected Activity act;
    protected IMaiaWebView iMaiaWebView;
    public static Message mMessages;

    @Override
    public boolean handler(Message message) {
        // Static, so each message replaces the last one for every instance. The cancel callback
        // below is taken from the message that opened the camera.
        mMessages = message;
        String host = message.getHost();
        // Written to the static handlerStr before the host is checked, so the value from one
        // message stays visible to all instances until the next message replaces it.
        handlerStr = message.getQueryMap().get("handler");
        LogUtils.d("host:" + host + "  handler:" + handlerStr);
        if ("openUrl".equals(host)) {
            //打开新网页

            WebViewUtils.getUrl(act, iMaiaWebView, handlerStr);
        } else if ("openCamera".equals(host)) {
            //打开相机

            WebViewUtils.openCamera(act, iMaiaWebView, handlerStr);
        } else if ("openPhotoLibrary".equals(host)) {
            //打开相册选择照片

            WebViewUtils.chosePic(act, iMaiaWebView, handlerStr);
        } else if ("saveImage".equals(host)) {
            //保存图片

            WebViewUtils.saveImage(act, iMaiaWebView, handlerStr);
        } else if ("saveBase64Image".equals(host)) {
            //保存base64图片

            WebViewUtils.saveImageBase64(act, iMaiaWebView, handlerStr);
        } else if ("callQr".equals(host)) {

            WebViewUtils.callQrCode(act, iMaiaWebView, handlerStr);

        } else if ("getInfo".equals(host)) {
            //登录获取用户信息
            WebViewUtils.getUserInfo(act, iMaiaWebView, handlerStr);
        } else if ("onShare".equals(host)) {
            //分享
            WebViewUtils.share(act, iMaiaWebView, handlerStr);
        } else if ("IDCardCamera".equals(host)) {

            openIDCardCamera();
        } else if ("networkStatus".equals(host)) {

            WebViewUtils.getNetworkStatus(act, iMaiaWebView, handlerStr);
        } else {
            // An unknown host is reported as not handled, but the two static fields above have
            // already been overwritten by this message.
            return false;
        }
        return true;
    }


    private void openIDCardCamera() {
        final String cancelCallback = mMessages.getQueryMap().get("callback");
        // Each camera open installs a new listener on the shared CameraStateManger instance,
        // carrying the callback name captured just above.
        CameraStateManger.getInstance().setPageCompleteListener(new CameraStateManger.PageCompleteListener() {
            @Override
            public void onTakeSuccess() {
                LogUtils.d("拍照成功");
            }

            @Override
            public void onCancel(String errorMsg) {
                // The callback was read from the message that opened the camera.
                String callback = cancelCallback;
                // Replies to the page with the fixed code 1001, the error text and no data,
                // whatever the reason for the cancel.
                BridgeUtil.requestJsMethod(iMaiaWebView, callback, null, 1001, errorMsg, false);
            }
        });
        // Example: openType "2" matches OPEN_PASSPORT_CAMERA and calls openCamera(3); each case
        // passes its own digit plus one.
        String openType = mMessages.getQueryMap().get("openType");
        // A message without "openType" falls to the default case and opens nothing.
        switch (openType == null ? "" : openType) {
            case OPEN_ID_CARD_CAMERA_FACE://打开身份证正面照拍摄
                IDCardCamera.create(act).openCamera(1);
                break;
            case OPEN_ID_CARD_CAMERA_BACK://打开身份证反面照拍摄
                IDCardCamera.create(act).openCamera(2);
                break;
            case OPEN_PASSPORT_CAMERA://打开护照拍摄
                IDCardCamera.create(act).openCamera(3);
                break;
            case OPEN_FILE_CAMERA://打开文件拍照
                IDCardCamera.create(act).openCamera(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        // Only stores the pair; the dispatch in handler uses these fields for every action it
        // starts.
        act = activity;
        this.iMaiaWebView = iMaiaWebView;

    }

    @Override
    public void onStart(Activity activity, IMaiaWebView iMaiaWebView) {
        // Overwrites the pair stored by onRegister, so after a restart the handler acts on the
        // activity and web view passed here.
        act = activity;
        this.iMaiaWebView = iMaiaWebView;

        LogUtils.d("CustomHandler onStart");
    }

    @Override
    public void onStop(Activity activity, IMaiaWebView iMaiaWebView) {
    }

    @Override
    public void onResult(ResultMessage message) {
    }

    @Override
    public void onUnRegister(Activity activity, IMaiaWebView iMaiaWebView) {
    }
    /**
     * Shared by every instance and rewritten by each call to handler.
     */
    public static String handlerStr;
}
