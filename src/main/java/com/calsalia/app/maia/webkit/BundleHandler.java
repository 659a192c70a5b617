/*
 * Answers bridge messages from a web page by path, returning app package info, device details, a
 * GPS fix or a code-scan result to the JavaScript function named by the message's "callback" query
 * parameter through BridgeUtil.requestJsMethod. The activity and web view are held through soft
 * references, and handler does nothing once either has been cleared. The device, GPS and scan
 * replies come from listener callbacks, so they can arrive after handler has returned, and those
 * callbacks read the web view reference again at that time. Private helpers compute the disk and
 * memory figures and send them as strings, with "0" when their source is unavailable.
 */
package com.calsalia.app.maia.webkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.location.MaiaGoogleLocationManager;
import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BundleHandler implements IBridgehandler {
    /**
     * Soft references do not keep the activity or web view from being collected, which is why
     * every entry into handler re-checks them before use.
     */
    private SoftReference<FragmentActivity> activityReference;
    public static final String HANDLER_NAME = "bundle";

    private static final String APP = "/app";
    private static final String DEVICE = "/device";
    private static final String GPS = "/gps";
    private static final String SCAN_CODE = "/scanCode";

    private SoftReference<IMaiaWebView> webViewReference;

    public BundleHandler(FragmentActivity activity, IMaiaWebView webView) {
        activityReference = new SoftReference<>(activity);
        webViewReference = new SoftReference<>(webView);
    }

    @Override
    public void handler(Message message) {
        // Both references and the message are checked up front, so the code below can call
        // activity and webViewReference.get() without further null checks.
        if (activityReference.get() == null || webViewReference.get() == null || message == null) {
            return;
        }
        FragmentActivity activity = activityReference.get();
        String path = message.getPath();
        // Paths that match none of the four constants fall to default and get no reply at all.
        switch (path) {
            case APP:
                PackageManager packageManager = activity.getPackageManager();
                Map<String, Object> params = new ArrayMap<>();
                // If the package lookup fails, the version keys are left out but identifier is
                // still added and the reply is still sent.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    params.put("appVersion", packageInfo.versionName);
                    params.put("build", packageInfo.versionCode);
                    params.put("sdkVersion", "2.7.0.0-SNAPSHOT");
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e(e);
                }
                params.put("identifier", activity.getPackageName());
                // The reply is sent only when the message has a query map; the callback name taken
                // from it is passed on as-is.
                if (message.getQueryMap() != null) {
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), params);
                }
                break;
            case DEVICE:
                Map<String, Object> paramsDevice = new ArrayMap<>();
                paramsDevice.put("model", Build.MODEL);
                paramsDevice.put("osVersion", Build.VERSION.RELEASE);
                paramsDevice.put("os", "android");
                paramsDevice.put("mac", PhoneUtils.getMacAddress());
                paramsDevice.put("statusBarHeight", ScreenUtils.getStatusBarHeight());
                paramsDevice.put("titleBarHeight", ScreenUtils.getTitleBarHeight());
                paramsDevice.put("diskSpaceTotal", getDiskSpaceTotal());
                paramsDevice.put("diskSpaceFree", getDiskSpaceFree());
                paramsDevice.put("memoryTotal", getMemoryTotal());
                paramsDevice.put("memoryFree", getMemoryFree());

                // The device id arrives asynchronously; on failure the same map is sent without a
                // deviceId key, so JavaScript must treat that key as optional.
                PhoneUtils.getDeviceId(activity, new PhoneUtils.DeviceIdListener() {
                    @Override
                    public void onSuccess(String deviceId) {
                        paramsDevice.put("deviceId", deviceId);
                        if (message.getQueryMap() != null) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), paramsDevice);
                        }
                    }

                    @Override
                    public void onFails() {
                        if (message.getQueryMap() != null) {
                            BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), paramsDevice);
                        }
                    }
                });
                break;
            case GPS:
                // Defaults to 5000 ms; a maxWaitTime of "3000" becomes 3000, while a non-numeric
                // value such as "3s" throws inside the try and leaves the default in place.
                long maxWaitTime = 5 * 1000;
                try {
                    String maxWaitTimeStr = message.getQueryMap().get("maxWaitTime");
                    if (!TextUtils.isEmpty(maxWaitTimeStr)) {
                        maxWaitTime = Long.parseLong(maxWaitTimeStr);
                    }
                } catch (Exception e) {

                }
                startGetGpsInfo(maxWaitTime, message.getQueryMap().get("callback"));
                break;
            case SCAN_CODE: {
                // The result callback is registered before the scan page opens, so a result
                // delivered by the service always has a listener to reach the page.
                ScanCodeService service = RouteProvider.getInstance().getService(ScanCodeService.class);
                service.registerCallback(new ScanCodeService.Callback() {
                    @Override
                    public void onSuccess(MaiaResult maiaResult) {
                        Map<String, Object> paramsCallback = new HashMap<>();
                        Map<String, Object> data = new HashMap<>();
                        // The page sees format 1 for a QR code and 2 for any other barcode format.
                        if (maiaResult.getFormat() == MaiaBarcodeFormat.QR_CODE) {
                            data.put("format", 1);
                        } else {
                            data.put("format", 2);
                        }
                        data.put("content", maiaResult.getText());
                        paramsCallback.put("data", data);
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), paramsCallback);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, errorCode, errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled scan is reported as an error reply with code 1000 and no
                        // data.
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), null, 1000, "扫码取消");
                    }
                });
                // A type of "1" limits scanning to QR codes and "2" to bar codes; anything else,
                // including a missing type, allows all supported formats.
                String type = message.getQueryMap().get("type");
                if (TextUtils.equals(type, String.valueOf(1))) {
                    service.openPage(SupportType.QR_CODE);
                } else if (TextUtils.equals(type, String.valueOf(2))) {
                    service.openPage(SupportType.BAR_CODE);
                } else {
                    service.openPage(SupportType.All);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks the location manager for a fix within the given time and maps the outcome: a null
     * result gives code 1002, a non-zero code is forwarded with its message, and success sends
     * latitude and longitude as strings under "data" with status 0.
     */
    private void startGetGpsInfo(long time, String callback) {
        MaiaGoogleLocationManager.getInstance().getLocationSync(time, new MaiaGoogleLocationManager.Callback() {
            @Override
            public void onResult(MaiaLocation maiaLocation) {
                if (maiaLocation == null || maiaLocation.getCode() != 0) {
                    if (maiaLocation == null) {
                        BridgeUtil.requestJsMethod(webViewReference.get(), callback, null, 1002, "无法获取GPS信息");
                        return;
                    }
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, null, maiaLocation.getCode(), maiaLocation.getMessage());
                    return;
                }
                // A successful fix is logged at error level.
                LogUtils.e("latitude ：" + maiaLocation.getLatitude() + " ；longitude = " + maiaLocation.getLongitude());
                Map<String, Object> paramsCallback = new HashMap<>();
                Map<String, String> data = new HashMap<>();
                data.put("latitude", String.valueOf(maiaLocation.getLatitude()));
                data.put("longitude", String.valueOf(maiaLocation.getLongitude()));
                paramsCallback.put("data", data);
                BridgeUtil.requestJsMethod(webViewReference.get(), callback, paramsCallback, 0, "成功");
            }
        });
    }

    /**
     * Free bytes are the block size times the available block count; casting the count to long
     * makes the product long, so 4096 × 1,000,000 gives 4,096,000,000 instead of wrapping as an
     * int would. If no root path is found, "0" is returned.
     */
    private String getDiskSpaceFree() {
        File filesDir = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (filesDir != null) {
            StatFs statFs = new StatFs(filesDir.getPath());
            return String.valueOf(statFs.getBlockSize() * ((long) statFs.getAvailableBlocks()));
        }
        return String.valueOf(0);
    }

    /**
     * Total bytes are computed the same way as the free figure, using the total block count
     * instead of the available one.
     */
    private String getDiskSpaceTotal() {
        File filesDir = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (filesDir != null) {
            StatFs statFs = new StatFs(filesDir.getPath());
            return String.valueOf(statFs.getBlockSize() * ((long) statFs.getBlockCount()));
        }
        return String.valueOf(0);
    }

    /**
     * Reads availMem from a MemoryInfo filled by ActivityManager; "0" is returned when the service
     * is unavailable.
     */
    private String getMemoryFree() {
        Context appContext = GlobalConfig.getApplication();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);
            return String.valueOf(outInfo.availMem);
        }
        return String.valueOf(0);
    }

    /**
     * Like getMemoryFree, but returns totalMem, the device's total memory in bytes.
     */
    private String getMemoryTotal() {
        Context appContext = GlobalConfig.getApplication();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);
            return String.valueOf(outInfo.totalMem);
        }
        return String.valueOf(0);
    }
}
