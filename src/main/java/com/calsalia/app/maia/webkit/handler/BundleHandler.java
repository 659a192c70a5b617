/*
 * Serves the web bridge's "bundle" requests: handler reads the message path and either answers at
 * once (app info, copy, clipboard read, screen brightness, closing the scanner) or starts an
 * asynchronous service (device id, GPS, scanning) whose callback answers later. Each reply goes
 * through BridgeUtil.requestJsMethod to the name in the query's "callback" entry, tagged with
 * whether the call came from QuickJs. The activity and web view are held weakly, and handler stops
 * early once either has been collected. The latest message is kept in mMessage, which copy,
 * getClipboardData, jsCallBack and startGetGpsInfo read for that QuickJs flag, so handler must
 * store it before they run.
 */
package com.calsalia.app.maia.webkit.handler;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.DeviceService;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.location.MaiaGoogleLocationManager;
import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaDeviceIdListener;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: app组件，bundle类功能实现
 */
public class BundleHandler implements IBridgehandler {

    /**
     * app组件，bundle类功能实现的handlerName
     */
    public static final String HANDLER_NAME = "bundle";

    /**
     * 获取应用信息
     */
    private static final String APP = "/app";

    /**
     * 获取设备信息
     */
    private static final String DEVICE = "/device";

    /**
     * 打开扫码界面
     */
    private static final String SCAN_CODE = "/scanCode";

    /**
     * 关闭扫码界面
     */
    private static final String SCAN_CODE_CLOSE ="/scanCodeClose";


    /**
     * 获取GPS信息
     */
    private static final String GPS = "/gps";
    /**
     * 复制内容到剪贴板
     */
    private static final String COPY = "/copy";

    /**
     * 获取剪贴板内容
     */
    private static final String GET_CLIPBOARD_DATA = "/getClipboardData";

    /**
     * 设置app的屏幕亮度
     */
    private static final String SET_SCREEN_BRIGHTNESS = "/setScreenBrightness";

    /**
     * activity弱引用
     */
    private WeakReference<FragmentActivity> activityReference;

    /**
     * webview弱引用
     */
    private WeakReference<IMaiaWebView> webViewReference;

    /**
     * Last message passed to handler; it is overwritten on every call, so helpers that read it see
     * the message currently being handled, not one from an earlier request.
     */
    private Message mMessage;

    /**
     * 构造函数
     *
     * @param activity activity
     * @param webView  webView
     */
    public BundleHandler(FragmentActivity activity, IMaiaWebView webView) {
        // Weak references keep this handler from holding the activity and web view alive; every
        // use goes through get(), which may return null once they are collected.
        this.activityReference = new WeakReference<>(activity);
        this.webViewReference = new WeakReference<>(webView);
    }

    /**
     * Returns false for a null message or an unrecognised path, and true for every known path,
     * including when no reply is sent because a reference is gone or the query map is absent.
     */
    @Override
    public boolean handler(Message message) {
        if(message == null){
            return false;
        }
        mMessage = message;
        // If the activity or web view has been collected, the message is still claimed with true
        // but nothing is done and no reply is sent.
        if (activityReference.get() == null || webViewReference.get() == null || message == null) {
            return true;
        }
        // Read once here and captured by the device-id callback, so the MAC decision uses the
        // config value at dispatch time even if the reply arrives later.
        final boolean isAllowMac = BridgeManager.getInstance().getWebKitConfig().isAllowMac;
        switch (message.getPath()) {
            case APP:
                PackageManager manager = activityReference.get().getPackageManager();
                Map<String, Object> appInfoMap = new ArrayMap<>();
                try {
                    // Looks up this app's own package; on NameNotFoundException the version keys
                    // are left out, but the map still gets the identifier below and is still sent.
                    PackageInfo info = manager.getPackageInfo(activityReference.get().getPackageName(), 0);
                    appInfoMap.put("appVersion", info.versionName);
                    appInfoMap.put("build", info.versionCode);
                    appInfoMap.put("sdkVersion", "3.2.2.8-SNAPSHOT");
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e(e);
                }
                appInfoMap.put("identifier", activityReference.get().getPackageName());
                // The callback name lives in the query map, so without it there is nowhere to
                // reply and the gathered info is dropped.
                if (message.getQueryMap() != null) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), appInfoMap,mMessage.isInvokeFromQuickJs());
                }
                break;
            case DEVICE:
                DeviceService deviceService = RouteProvider.getInstance().getService(DeviceService.class);
                // Asynchronous: both outcomes funnel into handleDevice, the error path with an
                // empty identifier, so the page always gets a device map once the service answers.
                deviceService.getDeviceId(GlobalConfig.getApplication(), new IMaiaDeviceIdListener() {
                    @Override
                    public void onGetDeviceId(String deviceIdentifier) {
                        handleDevice(message, isAllowMac, deviceIdentifier);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        handleDevice(message, isAllowMac, "");
                    }
                });
                break;
            case GPS:
                // Default wait passed to the location manager. A missing, empty or unparsable
                // maxWaitTime keeps it, e.g. "abc" stays 5000 while "8000" becomes 8000; the catch
                // also absorbs a null query map here.
                long timeOut = 5000; //默认超时时间
                try {
                    String strTimeout = message.getQueryMap().get("maxWaitTime");
                    if (!TextUtils.isEmpty(strTimeout)) {
                        timeOut = Long.parseLong(strTimeout);
                    }
                } catch (Exception e) {
                    // ignore exception;
                }
                if (message.getQueryMap() != null) {
                    startGetGpsInfo(timeOut, message.getQueryMap().get("callback"));
                }
                break;

            case COPY:
                if (message.getQueryMap() != null) {
                    copy(message.getQueryMap());
                }
                break;
            case GET_CLIPBOARD_DATA:
                if (message.getQueryMap() != null) {
                    getClipboardData(message.getQueryMap());
                }
                break;
            case SCAN_CODE_CLOSE:
                // A missing query map or empty libraryType counts as "0"; only the exact string
                // "1" selects the custom library, so "2" closes the default page.
                String libraryType =  message.getQueryMap() == null || TextUtils.isEmpty(message.getQueryMap().get("libraryType")) ? "0" : message.getQueryMap().get("libraryType");
                ScanCodeService scanCodeService = RouteProvider.getInstance().getService(ScanCodeService.class);
                if (TextUtils.equals(libraryType, String.valueOf(1))) {
                    scanCodeService.closePage(LibraryType.HUAWEI_CUSTOM);
                }else {
                    scanCodeService.closePage(LibraryType.HUAWEI);
                }
                if (message.getQueryMap() != null) {
                    // Closing does not wait for any result from the service; the page is told code
                    // 0 right away.
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 0,
                            "\u6210\u529f", mMessage.isInvokeFromQuickJs());
                }
                break;
            case SCAN_CODE:
                openScanCodePage(message);
                break;
            case SET_SCREEN_BRIGHTNESS:
                //设置当前屏幕亮度，如果mode小于0，则将屏幕亮度设置为系统默认，如果mode大于100，则jsb返回错误码：1000，错误描述：“请传入小于等于100的整数”
                if (message.getQueryMap() != null) {
                    // Mode handling: parse as int, negative resets to the system value, 0 to 100
                    // scales to a 0.0 to 1.0 fraction, anything else or empty returns error 1000.
                    String mode = message.getQueryMap().get("mode");
                    if (StringUtils.isNotEmpty(mode)) {
                        Window window = activityReference.get().getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        int modeValue;
                        try {
                            // A non-integer such as "50.5" or "abc" fails here and returns error
                            // 1000 without touching the window.
                            modeValue = Integer.parseInt(mode);
                        } catch (NumberFormatException e) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 1000,
                                    "\u8bf7\u4f20\u5165\u5c0f\u4e8e\u7b49\u4e8e100\u7684\u6574\u6570", mMessage.isInvokeFromQuickJs());
                            return true;
                        }
                        // Android treats a negative screenBrightness as "no override", so the
                        // window falls back to the user's system brightness; e.g. mode "-5" gives
                        // -1.
                        if (modeValue < 0) {
                            params.screenBrightness = -1;
                        } else if (modeValue < 0 || modeValue > 100) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 1000,
                                    "\u8bf7\u4f20\u5165\u5c0f\u4e8e\u7b49\u4e8e100\u7684\u6574\u6570", mMessage.isInvokeFromQuickJs());
                            return true;
                        } else {
                            // Maps percent to the 0 to 1 range WindowManager expects, e.g. "50"
                            // gives 50 × 0.01 = 0.5 and "100" gives 1.0.
                            params.screenBrightness = Float.valueOf(mode) * (1f / 100);
                        }
                        // The change takes effect only once the modified attributes are written
                        // back to the window.
                        window.setAttributes(params);
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 0,
                                "\u6210\u529f", mMessage.isInvokeFromQuickJs());
                    } else {
                        // An empty or missing mode gets the same error 1000 as an out-of-range
                        // value.
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 1000,
                                "\u8bf7\u4f20\u5165\u5c0f\u4e8e\u7b49\u4e8e100\u7684\u6574\u6570", mMessage.isInvokeFromQuickJs());
                    }
                }else {
                    // Without a query map no callback name exists, so null is passed as the
                    // callback.
                    BridgeUtil.requestJsMethod(webViewReference.get(), null, null, 1000,
                            "\u8bf7\u4f20\u5165\u5c0f\u4e8e\u7b49\u4e8e100\u7684\u6574\u6570", mMessage.isInvokeFromQuickJs());
                }
                break;
            default:
                // Paths outside this handler's set are reported as not handled.
                return false;
        }
        return true;
    }



    /**
     * Builds the device info map and replies with it; called from the device-id listener, so it
     * may run after handler has returned.
     */
    private void handleDevice(Message message, boolean isAllowMac, String deviceIdentifier) {
        Map<String, Object> mapData = new ArrayMap<>();
        mapData.put("model", Build.MODEL);
        mapData.put("osVersion", Build.VERSION.RELEASE);
        mapData.put("os", "android");
        // The MAC address is included only when the web-kit config allows it; otherwise the key is
        // absent rather than empty.
        if (isAllowMac) {
            mapData.put("mac", PhoneUtils.getMacAddress());
        }
        // Falls back to an empty string when no local address is available, so the "ip" key is
        // always present.
        if (PhoneUtils.getLocalInetAddress() != null) {
            mapData.put("ip", PhoneUtils.getLocalInetAddress().getHostAddress());
        } else {
            mapData.put("ip", "");
        }
        mapData.put("statusBarHeight", ScreenUtils.getStatusBarHeight());
        mapData.put("titleBarHeight", ScreenUtils.getTitleBarHeight());
        // Disk and memory figures are byte counts rendered as decimal strings by the helpers
        // below, "0" when their source is unavailable.
        mapData.put("diskSpaceTotal", getDiskSpaceTotal());
        mapData.put("diskSpaceFree", getDiskSpaceFree());
        mapData.put("memoryTotal", getMemoryTotal());
        mapData.put("memoryFree", getMemoryFree());
        mapData.put("deviceId", PhoneUtils.getDeviceId(GlobalConfig.getApplication()));
        mapData.put("deviceIdentifier", deviceIdentifier);
        mapData.put("batteryLevel", PhoneUtils.getBatteryLevel(GlobalConfig.getApplication()));
        // Uses the message captured at dispatch rather than mMessage, so the reply goes to the
        // right callback even if newer messages arrived meanwhile.
        if (message.getQueryMap() != null) {
            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), mapData,message.isInvokeFromQuickJs());
        }
    }


    /**
     * 打开扫码界面
     * @param message 扫码请求消息
     */
    private void openScanCodePage(final Message message) {
        // Validates the scan options in the query map and opens the scan page through
        // ScanCodeService; results come back through the callback registered first, answering with
        // the "callback" name of this message.
        ScanCodeService scanCodeService = RouteProvider.getInstance().getService(ScanCodeService.class);
        // Registered before the page is opened so the page's result, failure or cancel reaches
        // this request's callback.
        scanCodeService.registerCallback(new ScanCodeService.Callback() {
            @Override
            public void onSuccess(MaiaResult result) {
                Map<String, Object> resultMap = new HashMap<>();
                // Format codes sent to the page: QR code gives 1, manual entry gives 3, every
                // other barcode format gives 2.
                if (result.getFormat() == MaiaBarcodeFormat.QR_CODE) {
                    resultMap.put("format", 1);
                } else if(result.getFormat() == MaiaBarcodeFormat.MANUALLY_ENTER){
                    resultMap.put("format", 3);
                } else {
                    resultMap.put("format", 2);
                }
                resultMap.put("content", result.getText());
                Map<String, Object> data = new HashMap<>();
                // The result is nested, so the page receives {"data": {"format": n, "content":
                // text}}.
                data.put("data", resultMap);
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, message.isInvokeFromQuickJs());
            }

            @Override
            public void onSuccess(Context appContext, MaiaResult result) {
                Map<String, Object> resultMap = new HashMap<>();
                if (result.getFormat() == MaiaBarcodeFormat.QR_CODE) {
                    resultMap.put("format", 1);
                } else if(result.getFormat() == MaiaBarcodeFormat.MANUALLY_ENTER){
                    resultMap.put("format", 3);
                } else {
                    resultMap.put("format", 2);
                }
                resultMap.put("content", result.getText());
                Map<String, Object> data = new HashMap<>();
                data.put("data", resultMap);
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), data, message.isInvokeFromQuickJs());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Passes the service's own error code and message through unchanged.
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, errCode,
                        errMsg, message.isInvokeFromQuickJs());
            }

            @Override
            public void onFail(Context appContext, int errCode, String errMsg) {
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, errCode,
                        errMsg, message.isInvokeFromQuickJs());
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as error code 1000.
                BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 1000,
                        "\u626b\u7801\u53d6\u6d88", message.isInvokeFromQuickJs());
            }
        });

        // Defaults for missing or empty options: type "0", libraryType "0", onlyFromCamera "1",
        // isShowTorch "1", isShowInput "0", autoCancel "0"; scanningTip has no default and may be
        // null.
        String type = TextUtils.isEmpty(message.getQueryMap().get("type")) ? "0" : message.getQueryMap().get("type");

        String libraryType = TextUtils.isEmpty(message.getQueryMap().get("libraryType")) ? "0" : message.getQueryMap().get("libraryType");

        String onlyFromCamera = TextUtils.isEmpty(message.getQueryMap().get("onlyFromCamera")) ? "1" : message.getQueryMap().get("onlyFromCamera");

        String isShowTorch = TextUtils.isEmpty(message.getQueryMap().get("isShowTorch")) ? "1" : message.getQueryMap().get("isShowTorch");

        String isShowInput = TextUtils.isEmpty(message.getQueryMap().get("isShowInput")) ? "0" : message.getQueryMap().get("isShowInput");

        String autoCancel = TextUtils.isEmpty(message.getQueryMap().get("autoCancel")) ? "0" : message.getQueryMap().get("autoCancel");

        String scanningTip = message.getQueryMap().get("scanningTip");

        int intAutoCancel = 0;
        // A non-numeric autoCancel is only logged and left at 0, so "x" passes the checks below as
        // 0 while "2" is rejected.
        try {
            intAutoCancel = Integer.parseInt(autoCancel);
        }catch (NumberFormatException numberFormatException){
            LogUtils.d("cancelPage|"+ autoCancel +"\u5e94\u4e3a\u6b63\u6574\u6570");
        }

        // Checks run in order and the first failure replies 1002 and returns without opening the
        // page; type must be "0", "1" or "2", the other flags "0" or "1".
        if (!TextUtils.equals(type,String.valueOf(0)) && !TextUtils.equals(type,String.valueOf(1)) && !TextUtils.equals(type,String.valueOf(2))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        if (!TextUtils.equals(libraryType,String.valueOf(0)) && !TextUtils.equals(libraryType,String.valueOf(1))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        if (!TextUtils.equals(onlyFromCamera,String.valueOf(0)) && !TextUtils.equals(onlyFromCamera,String.valueOf(1))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        if (!TextUtils.equals(isShowTorch,String.valueOf(0)) && !TextUtils.equals(isShowTorch,String.valueOf(1))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        if (!TextUtils.equals(isShowInput,String.valueOf(0)) && !TextUtils.equals(isShowInput,String.valueOf(1))) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        if (intAutoCancel !=0 && intAutoCancel !=1) {
            jsCallBack(message.getQueryMap().get("callback"), 1002, "\u975e\u6cd5\u4f20\u53c2");
            return;
        }

        // Type "1" scans QR codes, "2" barcodes, and "0" all formats. With libraryType "1" the
        // custom-library overload gets fixed values (120, a fixed tip, 1) and ignores torch,
        // input, autoCancel and scanningTip; otherwise all of those are passed on.
        if (TextUtils.equals(type,String.valueOf(1))) {
            if (TextUtils.equals(libraryType,String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.QR_CODE, 120, "\u65e0\u6cd5\u8bc6\u522b\uff0c\u8bf7\u91cd\u8bd5", 1, onlyFromCamera);
            }else {
                scanCodeService.openPage(SupportType.QR_CODE, onlyFromCamera, isShowTorch, isShowInput, intAutoCancel,scanningTip);
            }
        }else if (TextUtils.equals(type,String.valueOf(2))) {
            if (TextUtils.equals(libraryType,String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.BAR_CODE, 120, "\u65e0\u6cd5\u8bc6\u522b\uff0c\u8bf7\u91cd\u8bd5", 1, onlyFromCamera);
            }else {
                scanCodeService.openPage(SupportType.BAR_CODE, onlyFromCamera, isShowTorch, isShowInput, intAutoCancel,scanningTip);
            }
        } else {
            if (TextUtils.equals(libraryType,String.valueOf(1))) {
                scanCodeService.openPage(LibraryType.HUAWEI_CUSTOM, SupportType.All, 120, "\u65e0\u6cd5\u8bc6\u522b\uff0c\u8bf7\u91cd\u8bd5", 1, onlyFromCamera);
            }else {
                scanCodeService.openPage(SupportType.All, onlyFromCamera, isShowTorch, isShowInput, intAutoCancel,scanningTip);
            }

        }
    }

    /**
     * 复制内容到剪贴板
     *
     * @param queryMap 参数
     */
    private void copy(Map<String, String> queryMap) {
        // Does nothing, not even reply, once the web view has been collected.
        if (webViewReference.get() != null) {
            String content = queryMap.get("content");
            String isToast = TextUtils.isEmpty(queryMap.get("isToast")) ? "0" : queryMap.get("isToast");

            // An empty or missing content is rejected with code 1000 before the clipboard is
            // touched.
            if (TextUtils.isEmpty(content)) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1000,
                        "content\u4f20\u53c2\u975e\u6cd5", mMessage.isInvokeFromQuickJs());
                return;
            }
            // isToast defaults to "0"; any value other than "0" or "1", such as "yes", gets code
            // 1001.
            if (!TextUtils.equals("0",isToast) && !TextUtils.equals("1",isToast)) {
                BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 1001,
                        "isToast\u4f20\u53c2\u975e\u6cd5", mMessage.isInvokeFromQuickJs());
                return;
            }

            ClipboardManager cmb = (ClipboardManager) webViewReference.get().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Sets the clipboard to a single plain-text clip labelled "maia", replacing what was
            // there.
            cmb.setPrimaryClip(ClipData.newPlainText("maia",content));
            // The page is answered before the optional toast is posted.
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), null, 0,
                    "\u6210\u529f", mMessage.isInvokeFromQuickJs());
            if (TextUtils.equals("1",isToast)) {
                MainThreadPostUtils.toast("\u590d\u5236\u6210\u529f");
            }
        }
    }

    /**
     * 获取剪贴板内容
     *
     * @param queryMap 参数
     */
    private void getClipboardData(Map<String, String> queryMap) {
        // Replies with code 0 and the clipboard text under "data", an empty string when there is
        // nothing to read.
        if (webViewReference.get() != null) {
            String clipboardContent = getClipboardContent(webViewReference.get().getContext());
            Map<String,Object> data = new HashMap<>();
            data.put("data",clipboardContent);
            BridgeUtil.requestJsMethod(webViewReference.get(), queryMap.get("callback"), data, 0,
                    "\u6210\u529f", mMessage.isInvokeFromQuickJs());
        }
    }

    /**
     * Reads the first item of the primary clip as text; returns an empty string when the service,
     * the clip, its items or the text are missing.
     */
    public static String getClipboardContent(Context mContext) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    // coerceToText turns non-text items such as URIs or intents into a text form
                    // instead of returning null for them.
                    CharSequence ss = item.coerceToText(mContext);
                    if (ss != null) {
                        return ss.toString();
                    }
                }
            }
        }
        return "";
    }

    private void startGetGpsInfo(long timeOut, String jsCallback) {
        // Copied now because the location callback runs later, when mMessage may already hold a
        // different message.
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        MaiaGoogleLocationManager.getInstance().getLocationSync(timeOut, new MaiaGoogleLocationManager.Callback() {
            @Override
            public void onResult(MaiaLocation location) {
                // A null location replies 1002 with a fixed message; a non-zero code passes the
                // location's own code and message through.
                if(location == null || location.getCode() != 0){
                    BridgeUtil.requestJsMethod(webViewReference.get(), jsCallback, null,
                            location != null?location.getCode():1002, location != null?location.getMessage():"\u65e0\u6cd5\u83b7\u53d6GPS\u4fe1\u606f", invokeFromQuickJs);
                    return;
                }
                Map<String, String> map = new HashMap<>();
                // Coordinates are sent as strings, nested as {"data": {"latitude": ...,
                // "longitude": ...}}.
                map.put("latitude", String.valueOf(location.getLatitude()));
                map.put("longitude", String.valueOf(location.getLongitude()));
                Map<String,Object> data = new HashMap<>();
                data.put("data",map);
                BridgeUtil.requestJsMethod(webViewReference.get(), jsCallback, data, 0, "\u6210\u529f", invokeFromQuickJs);

            }
        });
    }

    /**
     * Free space is available blocks times block size, e.g. 1000 blocks × 4096 bytes gives
     * "4096000"; "0" when no root path is found.
     */
    private String getDiskSpaceFree() {
        File rootPath = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (rootPath == null) {
            return String.valueOf(0);
        }
        StatFs statFs = new StatFs(rootPath.getPath());
        long blockSize = statFs.getBlockSize();
        return String.valueOf(statFs.getAvailableBlocks() * blockSize);
    }

    /**
     * Total space is block count times block size on the same root path as getDiskSpaceFree; "0"
     * when no root path is found.
     */
    private String getDiskSpaceTotal() {
        File rootPath = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (rootPath == null) {
            return String.valueOf(0);
        }
        StatFs statFs = new StatFs(rootPath.getPath());
        long blockSize = statFs.getBlockSize();
        return String.valueOf(statFs.getBlockCount() * blockSize);
    }

    /**
     * Memory available to the system as reported by ActivityManager, in bytes; "0" if the service
     * is unavailable.
     */
    private String getMemoryFree() {
        ActivityManager activityManager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return String.valueOf(0);
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return String.valueOf(info.availMem);
    }

    /**
     * Total device memory from the same MemoryInfo query, in bytes; "0" if the service is
     * unavailable.
     */
    private String getMemoryTotal() {
        ActivityManager activityManager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return String.valueOf(0);
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    /**
     * Sends a data-less reply with the given code and message, tagged with the QuickJs flag of the
     * current mMessage.
     */
    private void jsCallBack(String callback, int code, String msg) {
        BridgeUtil.requestJsMethod(webViewReference.get(), callback, null, code,
                msg , mMessage.isInvokeFromQuickJs());
    }

}
