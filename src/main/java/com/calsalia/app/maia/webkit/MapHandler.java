/*
 * Answers a map bridge message on the /gps path. It requests a location from
 * MaiaTencentLocationManager with a timeout the caller chooses, then posts latitude and longitude,
 * or an error code, to the JavaScript callback named in the query. Any other path is ignored.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.location.MaiaTencentLocationManager;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MapHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "map";
    /**
     * Soft reference, so the web view may be reclaimed under memory pressure before the location
     * arrives; get() then yields null for the reply.
     */
    private SoftReference<IMaiaWebView> webViewReference;
    private static final String GPS = "/gps";

    public MapHandler(IMaiaWebView webView) {
        webViewReference = new SoftReference<>(webView);
    }

    @Override
    public void handler(Message message) {
        switch (message.getPath()) {
            case GPS:
                // The default wait is 30 * 1000 = 30000 ms. maxWaitTime=5000 sets it to 5000,
                // while a non-numeric value throws inside the try and leaves the default.
                long timeoutMillis = 30 * 1000;
                try {
                    String maxWaitTimeStr = message.getQueryMap().get("maxWaitTime");
                    if (!TextUtils.isEmpty(maxWaitTimeStr)) {
                        timeoutMillis = Long.parseLong(maxWaitTimeStr);
                    }
                } catch (Exception e) {
                }
                // The callback name is read from the query now and captured for the asynchronous
                // result.
                startGetGpsInfo(timeoutMillis, message.getQueryMap().get("callback"));

                break;
            default:
                break;
        }
    }


    private void startGetGpsInfo(long timeoutMillis, final String jsCallback) {

        // The timeout goes to getLocationSync, and the reply is built later in onResult from
        // whatever location it delivers.
        MaiaTencentLocationManager.getInstance().getLocationSync(timeoutMillis, new MaiaTencentLocationManager.Callback() {
            @Override
            public void onResult(final MaiaLocation location) {

                // Only code 0 counts as success; latitude and longitude are sent as strings under
                // "data". A null location sends 1002; any other result sends the location's own
                // code and message with no data.
                if (location != null && location.getCode() == 0) {
                    LogUtils.e("latitude ：" + location.getLatitude() + " ；longitude = " + location.getLongitude());

                    Map<String, String> map = new HashMap<>();
                    map.put("latitude", String.valueOf(location.getLatitude()));
                    map.put("longitude", String.valueOf(location.getLongitude()));

                    Map<String, Object> responseData = new HashMap<>();
                    responseData.put("data", map);
                    BridgeUtil.requestJsMethod(webViewReference.get(), jsCallback, responseData, 0, "成功");
                }else{
                    //失败回调
                    BridgeUtil.requestJsMethod(webViewReference.get(), jsCallback, null, location == null ? 1002 : location.getCode(), location == null ? "无法获取GPS信息" : location.getMessage());
                }
            }
        });

    }
}
