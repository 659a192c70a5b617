/*
 * Serves the "/gps" bridge route: it reads an optional "maxWaitTime" query value, asks the shared
 * Tencent location manager for one location within that time, and passes latitude and longitude
 * back to the page's JavaScript callback. handler stores the message and starts the request.
 * startGetGpsInfo builds the location callback, which answers through BridgeUtil once the manager
 * reports. Other paths return false.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.location.MaiaTencentLocationManager;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 *  <pre>
 *     desc   : 地图路由
 *  </pre>
 */
public class MapHandler implements IBridgehandler {
    /**
     * 地图
     */
    public final static String HANDLER_NAME = "map";
    /**
     * 获取GPS信息
     */
    private final static String GPS = "/gps";

    /**
     * Weak reference to the web view, read only when the location result arrives.
     */
    private WeakReference<IMaiaWebView> webViewReference;
    private Message mMessage;

    public MapHandler(IMaiaWebView webView) {
        this.webViewReference = new WeakReference<>(webView);
    }


    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // The isInvokeFromQuickJs flag is read from this field when a gps request starts,
        // so each location callback uses the flag of its own message.
        mMessage = message;

        switch (message.getPath()) {
            case GPS:
                // Default kept when the value is absent or fails to parse. For example, "abc"
                // leaves 30000 and "5000" yields 5000; the caught exception is dropped silently.
                long maxWaitTime = 30000;
                try {
                    String mxWaitTime = message.getQueryMap().get("maxWaitTime");

                    if (!TextUtils.isEmpty(mxWaitTime)) {
                        maxWaitTime = Long.parseLong(mxWaitTime);
                    }
                } catch (Exception e) {


                }

                startGetGpsInfo(maxWaitTime, message.getQueryMap().get("callback"));
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * 获取定位
     */
    private void startGetGpsInfo(long time, String callback) {
        // Copied to a final local because the anonymous callback below can only capture
        // effectively final values.
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        //时间从外部透传进来
        MaiaTencentLocationManager.getInstance().getLocationSync(time, new MaiaTencentLocationManager.Callback() {
            @Override
            public void onResult(MaiaLocation location) {
                // Success needs a location with code 0, and the reply is {data:{latitude,
                // longitude}} with both numbers as strings. Otherwise a null location yields code
                // 1002 with a fixed message, and a non-zero code is forwarded with the location's
                // own message.
                if (location != null && location.getCode() == 0) {
                    LogUtils.e("latitude ：" + location.getLatitude() + " ；longitude = " + location.getLongitude());
                    Map<String, String> gpsMap = new HashMap<String, String>();
                    gpsMap.put("latitude", String.valueOf(location.getLatitude()));
                    gpsMap.put("longitude", String.valueOf(location.getLongitude()));

                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("data", gpsMap);

                    //返回定位
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, resultMap, 0, "成功", invokeFromQuickJs);
                } else
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, null, location == null ? 1002 : location.getCode(), location == null ? "无法获取GPS信息" : location.getMessage(), invokeFromQuickJs);
            }
        });
    }
}
