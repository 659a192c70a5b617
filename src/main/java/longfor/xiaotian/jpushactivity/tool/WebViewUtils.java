/*
 * Lets an H5 page running in a bridged WebView ask the app for native actions and get answers
 * back. Most public entry points first call callJSGetParams, which runs XTJs.getParams(handler) in
 * the page. A Callback then parses the returned JSON, acts on it, and often replies through
 * callJSDispatchEvent, which fires the page event 'XTJsWebviewConnect' plus the handler with a
 * message. Both helpers detect whether the IMaiaWebView is a BridgeWebView or a BridgeX5WebView
 * and route to a matching method, and each pair differs only in the ValueCallback type. openCamera
 * writes the static Finals edit and size fields that getImage later reads.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;

import longfor.xiaotian.jpushactivity.activities.JsBridgeActivityManager;
import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.Finals;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * 识别封装的 WebView 类型，进而回调 WebView 类型或者 X5 类型
     *
     * @param finalActivity
     * @param webView
     * @param handler
     * @param callback
     */
    private static void callJSGetParams(final Activity finalActivity, final IMaiaWebView webView, final String handler, final Callback callback) {
        // The adapter's two onDetect overloads pick the engine-specific path, and the activity,
        // handler and callback are forwarded unchanged.
        MaiaWebViewProvider.getInstance().detect(webView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView bridgeWebView) {
                callJSGetParamsWebView(finalActivity, bridgeWebView, handler, callback);
            }

            @Override
            public void onDetect(BridgeX5WebView bridgeX5WebView) {
                callJSGetParamsX5WebView(finalActivity, bridgeX5WebView, handler, callback);
            }
        });
    }

    /**
     * The activity may be null, as in noPic, and is then resolved from the view further down. The
     * message is passed on as JavaScript source text.
     */
    private static void callJSDispatchEvent(Activity activity, final IMaiaWebView webView, String handler, String message, Callback callback) {
        MaiaWebViewProvider.getInstance().detect(webView, new MaiaWebViewProvider.DetectInterceptAdapter() {
            @Override
            public void onDetect(BridgeWebView bridgeWebView) {
                callJSDispatchEventWebView(activity, bridgeWebView, handler, message, callback);
            }

            @Override
            public void onDetect(BridgeX5WebView bridgeX5WebView) {
                callJSDispatchEventX5WebView(activity, bridgeX5WebView, handler, message, callback);
            }
        });
    }

    /**
     * Asks the page for the parameters of a handler on a standard WebView, then hands the
     * non-empty result to the callback on the main thread.
     */
    private static void callJSGetParamsWebView(final Activity activity, final WebView webView, final String handler, final Callback callback) {
        Activity targetActivity = activity;
        // A null activity falls back to the activity found from the view, so callers without an
        // Activity reference can still use this path.
        if (targetActivity == null) {
            targetActivity = ActivityUtils.findActivity(webView);
        }
        // When the owning activity is destroyed, no script runs and the callback is never invoked,
        // so callers get no reply at all.
        if (ActivityUtils.isActivityDestroyed(targetActivity)) {
            return;
        }
        // The handler is concatenated unquoted, so handler "abc" produces
        // javascript:XTJs.getParams(abc) and is read by the page as a JavaScript expression, not a
        // string literal.
        webView.evaluateJavascript("javascript:XTJs.getParams(" + handler + ")", new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String result) {
                // The reply is reposted to the main thread because callbacks here start
                // activities, request permissions and evaluate more scripts.
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.isEmpty treats null and "" alike, so the callback is skipped
                        // for both. An undefined script result arrives as the non-empty text
                        // "null" and still reaches the callback, whose JSON parsing then throws.
                        if (!TextUtils.isEmpty(result)) {
                            if (callback != null) {
                                // Any exception from the callback, including a JSONException or a
                                // failed cast, is logged here and never reaches the caller.
                                try {
                                    callback.onReceiveValue(result);
                                } catch (Exception e) {
                                    LogUtils.e("callJSGetParams onReceiveValue Exception: " + e);
                                }
                            }
                            LogUtils.d("callJSGetParams onReceiveValue value = " + result);
                        } else {
                            LogUtils.d("callJSGetParams onReceiveValue value = null ");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fires the page event for a handler on a standard WebView. The same destroyed-activity check
     * as the getParams path guards the call.
     */
    private static void callJSDispatchEventWebView(Activity activity, final WebView webView, String handler, String message, final Callback callback) {
        Activity targetActivity = activity;
        if (targetActivity == null) {
            targetActivity = ActivityUtils.findActivity(webView);
        }
        if (ActivityUtils.isActivityDestroyed(targetActivity)) {
            return;
        }
        LogUtils.d("callJSDispatchEvent  handler = " + handler + " message = " + message);
        // Example: handler "h1" with message {"a":1} runs
        // XTJs.dispatchEvent('XTJsWebviewConnecth1',{"a":1}). Because the message is inserted as
        // raw source, it must be a valid JavaScript literal, such as JSON text or a quoted string.
        webView.evaluateJavascript("XTJs.dispatchEvent('XTJsWebviewConnect" + handler + "'," + message + ")", new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtils.d("callJSDispatchEvent value = " + s);
                if (callback != null) {
                    try {
                        callback.onReceiveValue(s);
                    } catch (Exception e) {
                        LogUtils.e("callJSDispatchEvent onReceiveValue Exception: " + e);
                    }
                }
            }
        });
    }

    /**
     * Mirrors callJSDispatchEventWebView for the X5 view, using that engine's ValueCallback type.
     */
    private static void callJSDispatchEventX5WebView(Activity activity, final BridgeX5WebView webView, String handler, String message, final Callback callback) {
        Activity targetActivity = activity;
        if (targetActivity == null) {
            targetActivity = ActivityUtils.findActivity(webView);
        }
        if (ActivityUtils.isActivityDestroyed(targetActivity)) {
            return;
        }
        LogUtils.d("callJSDispatchEvent  handler = " + handler + " message = " + message);
        webView.evaluateJavascript("XTJs.dispatchEvent('XTJsWebviewConnect" + handler + "'," + message + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtils.d("callJSDispatchEvent value = " + s);
                if (callback != null) {
                    try {
                        callback.onReceiveValue(s);
                    } catch (Exception e) {
                        LogUtils.e("callJSDispatchEvent onReceiveValue Exception: " + e);
                    }
                }
            }
        });
    }

    /**
     * Mirrors callJSGetParamsWebView for the X5 view, including the main-thread repost and the
     * empty-result skip.
     */
    private static void callJSGetParamsX5WebView(final Activity activity, final BridgeX5WebView webView, final String handler, final Callback callback) {
        Activity targetActivity = activity;
        if (targetActivity == null) {
            targetActivity = ActivityUtils.findActivity(webView);
        }
        if (ActivityUtils.isActivityDestroyed(targetActivity)) {
            return;
        }
        webView.evaluateJavascript("javascript:XTJs.getParams(" + handler + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String result) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            if (callback != null) {
                                try {
                                    callback.onReceiveValue(result);
                                } catch (Exception e) {
                                    LogUtils.e("callJSGetParams onReceiveValue Exception: " + e);
                                }
                            }
                            LogUtils.d("callJSGetParams onReceiveValue value = " + result);
                        } else {
                            LogUtils.d("callJSGetParams onReceiveValue value = null ");
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param activity
     * @param webView
     * @param handler
     */
    public static void getUserInfo(final Activity activity, final IMaiaWebView webView, final String handler) {
        // Replies only for type "user" or "device". A missing key, another type, or non-JSON text
        // leaves the page without a reply.
        callJSGetParams(activity, webView, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                LogUtils.d("getUserInfo value = " + value);
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("type")) {
                    String type = jsonObject.optString("type");
                    if ("user".equals(type)) { //获取用户信息
                        // The stored user string is dispatched as is, so it must already be valid
                        // JSON or JavaScript source for the dispatched script to run.
                        String user = LoginParser.get().getUserFromPre();
                        LogUtils.d("callJSDispatchEvent:" + handler + "'," + user + ")");
                        callJSDispatchEvent(activity, webView, handler, user, null);
                    } else if ("device".equals(type)) {
                        // The IMEI is passed through JSONObject.quote so it reaches the page as a
                        // string literal rather than a bare identifier or number.
                        callJSDispatchEvent(activity, webView, handler, JSONObject.quote(SystemUtil.getIMEI(activity)), null);
                    }
                }
            }
        });

    }


    /**
     * 分享
     *
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void share(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        // The raw parameter text goes straight to the share helper, and no event is dispatched
        // back to the page.
        callJSGetParams(mContext, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) {
                ShareUtilsForJsbridge.share(mContext, value);
            }
        });
    }


    /**
     * 获取到设备的联网状态
     *
     * @param activity
     * @param mBridgeWebview
     * @param handler
     */
    public static void getNetworkStatus(Activity activity, IMaiaWebView mBridgeWebview, String handler) {
        callJSGetParams(activity, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                JSONObject obj = new JSONObject();
                // Reads index 0 as the network flag and index 1 as the status code, so the
                // returned array must have at least two entries.
                String[] networkInfo = JsBridgeActivityManager.getNetworkInfo();
                String network = networkInfo[0];
                String status = networkInfo[1];
                // Mapping: network "0" gives 0/0 whatever the status is. Status "1" gives status 2
                // and wwanStatus 0. Statuses "2" to "5" give status 1 with wwanStatus equal to
                // that code. Anything else gives 0/0. Example: network "1", status "3" gives
                // {"status":1,"wwanStatus":3}.
                if ("0".equals(network)) {
                    obj.put("status", 0);
                    obj.put("wwanStatus", 0);
                } else if ("1".equals(status)) {
                    obj.put("status", 2);
                    obj.put("wwanStatus", 0);
                } else if ("2".equals(status)) {
                    obj.put("status", 1);
                    obj.put("wwanStatus", 2);
                } else if ("3".equals(status)) {
                    obj.put("status", 1);
                    obj.put("wwanStatus", 3);
                } else if ("4".equals(status)) {
                    obj.put("status", 1);
                    obj.put("wwanStatus", 4);
                } else if ("5".equals(status)) {
                    obj.put("status", 1);
                    obj.put("wwanStatus", 5);
                } else {
                    obj.put("status", 0);
                    obj.put("wwanStatus", 0);
                }
                // Concatenating with "" serializes the object to JSON text, which the dispatch
                // inserts as a JavaScript object literal.
                callJSDispatchEvent(activity, mBridgeWebview, handler, "" + obj, null);
            }
        });
    }


    /**
     * 申请存储权限后保存 H5 传来的图片
     *
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void saveImageBase64(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        // Acts only when the parameters contain an "image" key. Otherwise nothing is saved and
        // nothing is dispatched back.
        callJSGetParams(mContext, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                final JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("image")) {
                    // The activity must be a FragmentActivity. If it is not, the cast throws and
                    // the getParams wrapper logs and swallows the exception.
                    PermissionUtils.checkPermission((FragmentActivity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.Result() {
                        @Override
                        public void onResult(boolean result) {
                            // The boolean result is not read, so the save call runs on both the
                            // granted and the denied callback.
                            XiaoTianTool.savePic2(mContext, jsonObject.optString("image"));
                        }
                    });
                }
            }
        });

    }


    /**
     * 申请存储权限后保存 H5 传来的图片
     *
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void saveImage(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        // Same flow as saveImageBase64, except that the image value is handed to savePic instead
        // of savePic2.
        callJSGetParams(mContext, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                final JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("image")) {
                    PermissionUtils.checkPermission((FragmentActivity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.Result() {
                        @Override
                        public void onResult(boolean result) {
                            XiaoTianTool.savePic(mContext, jsonObject.optString("image"));
                        }
                    });
                }
            }
        });


    }


    /**
     * 读取 H5 传来的 url，在新页面中打开，并将 url 回传给 H5
     *
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void getUrl(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        callJSGetParams(mContext, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                LogUtils.d("getUrl getParams value = " + value);
                // Every backslash is stripped before parsing, so escaped text such as
                // {\"url\":\"a\"} becomes parseable. Backslashes inside values are removed as
                // well.
                String replace = value.replace("\\", "");
                JSONObject resJson = new JSONObject();
                JSONObject jsonObject = new JSONObject(replace);
                // If the page sends no "url" key, webUrl stays null, the reply stays {}, and the
                // new page is still started with a null webUrl.
                String webUrl = null;
                if (jsonObject.has("url")) {
                    webUrl = jsonObject.optString("url");
                    resJson.put("url", webUrl);
                }
                // show_nav defaults to false when absent, so the new page opens without navigation
                // unless the page asks for it.
                boolean show_nav = false;
                if (jsonObject.has("show_nav")) {
                    show_nav = jsonObject.optBoolean("show_nav");
                }
                //开启一个新的 WebView 并加载 url
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", webUrl);
                bundle.putBoolean("showNav", show_nav);
                // The new page is launched first, and only then is {"url":...} echoed to the page
                // that made the request.
                WebViewHelper.get().startJsBridgeWebView(mContext, bundle);
                callJSDispatchEvent(mContext, mBridgeWebview, handler, resJson + "", null);
            }
        });
    }

    /**
     * 从 url 中解析出 handler
     *
     * @param url
     * @return
     */
    public static String getHandler(String url) {
        String s1 = "";
        if (!TextUtils.isEmpty(url)) {
            String[] arr1 = url.split("\\?");
            String[] arr2 = arr1.length > 1 ? arr1[1].split("\\=") : new String[0];
            s1 = arr2.length > 1 ? arr2[1] : "";
        }

        return s1;
    }

    public static void erweima(Activity mContext, IMaiaWebView mBridgeWebview, String value, String handler) {
        LogUtils.d("erweima");
        // Wraps the given value as {"url":value} and dispatches it to the handler directly, with
        // no getParams round trip.
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("url", value);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        callJSDispatchEvent(mContext, mBridgeWebview, handler, resJson + "", null);
    }

    /**
     * 唤醒二维码扫描页
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void callQrCode(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        LogUtils.d("callQrCode ");
        // With a null callback the getParams script still runs, but its result is discarded. The
        // scanner opens at once, without waiting for the page.
        callJSGetParams(mContext, mBridgeWebview, handler, null);
        CameraUtils.openQrCode(mContext, mBridgeWebview, handler);
    }


    /**
     * 将图片转成 Base64，并回传给 H5
     * @param mContext
     * @param mBridgeWebview
     * @param path
     * @param handler
     */
    public static void getImage(final Activity mContext, final IMaiaWebView mBridgeWebview, final String path, final String handler) {
        // The Base64 encoding runs on a new thread, and the dispatch is posted back because
        // WebView methods must be called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String image1 = XiaoTianTool.imageToBase64(path);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Status is the string "0" on success. noPic uses "2" for the no-picture case.
                    jsonObject.put("status", "0");
                    jsonObject.put("data", image1);
                    // Width and height come from the static Finals fields that openCamera sets, so
                    // they reflect the most recent edit request.
                    jsonObject.put("width", Finals.IMAGE_WIDTH);
                    jsonObject.put("height", Finals.IMAGE_HEIGHT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callJSDispatchEvent(mContext, mBridgeWebview, handler, jsonObject + "", null);
                    }
                });
            }
        }).start();

    }

    /**
     * 读取裁切参数后打开相机
     * @param mContext
     * @param mBridgeWebview
     * @param handler
     */
    public static void openCamera(final Activity mContext, final IMaiaWebView mBridgeWebview, final String handler) {
        callJSGetParams(mContext, mBridgeWebview, handler, new Callback() {
            @Override
            public void onReceiveValue(String value) throws JSONException {
                JSONObject jsonObject = new JSONObject(value);
                // Only an explicit "edit": true updates the Finals fields. Otherwise EDIT and the
                // sizes keep the values from an earlier call. A missing width or height becomes 0
                // through optInt.
                if (jsonObject.has("edit") && jsonObject.optBoolean("edit")) {
                    Finals.EDIT = true;
                    int width = jsonObject.optInt("width");
                    int height = jsonObject.optInt("height");
                    Finals.IMAGE_WIDTH = width;
                    Finals.IMAGE_HEIGHT = height;
                }
            }
        });
        // The camera opens right after the getParams script is issued, not inside the callback, so
        // the Finals fields may be written after the camera is already showing.
        CameraUtils.openCamera(mContext);
    }

    public static void noPic(IMaiaWebView mBridgeWebview, String handler) {
        // Sends the fixed payload {"status":"2"}. Passing a null activity makes the dispatch
        // resolve the activity from the view for its destroyed check.
        String json = "{\"status\":\"2\"}";
        LogUtils.d("noPic js = ");
        callJSDispatchEvent(null, mBridgeWebview, handler, json, null);
    }


    public static void chosePic(final Activity mContext, IMaiaWebView mBridgeWebview, String handler) {
        // Same pattern as callQrCode: the page parameters are requested and ignored, and the photo
        // picker opens straight away.
        callJSGetParams(mContext, mBridgeWebview, handler, null);
        CameraUtils.choosePhoto(mContext);
    }


    /**
     * 回调接口
     */
    private interface Callback {
        /**
         * Declared to throw Exception so that implementations can let JSON parsing errors
         * propagate, since the getParams wrappers catch and log them.
         */
        void onReceiveValue(String value) throws Exception;
    }

}
