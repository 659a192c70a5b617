/*
 * Builds the gzipped JSON body for a batch of events. buildCompressedRequestBody turns each
 * SharpCacheEventModel into a map with short keys. Each map gets the current time, the network
 * type from SharpPhoneUtils and the shared oaAccount, plus optional fields only when they are
 * present. The list of maps is then serialized with Gson and gzipped through SharpGZIPUtils. The
 * public constants name header and device fields that this method does not use.
 */
package com.calsalia.app.maia.sharp.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SharpNetRequestUtils
 * @Description: 网络请求工具类
 */
public class SharpNetRequestUtils {
    private static String PARAM_EXT1 = "ext1";//	扩展字段1	string	False
    private static String PARAM_EXT2 = "ext2";//	扩展字段2	string	False
    private static String PARAM_EID = "eid";//	事件名称id/key	string	True
    private static String PARAM_CT = "ct";//	collect_timestamp	long	True
    private static String PARAM_NET = "net";//	网络	int	True
    private static String PARAM_CPF = "cpf";// 用户自定义的模块名称
    private static String PARAM_PV = "pv";// 用户模块的版本
    private static String PARAM_OA = "oa"; //用户帐号
    private static String PARAM_BT = "bt"; //用户自定义的开始时间（用于页面耗时）
    private static String PARAM_ET = "et";//用户自定义的耗时（用于页面耗时）
    private static String PARAM_ATTRS = "attrs";//	attributes	map	True

    public static String PARAM_MAIA_BRAND = "maiaBrand";//品牌
    public static String PARAM_MAIA_MODEL = "maiaModel";//型号
    public static String PARAM_MAIA_OS_VERSION = "maiaOSVersion";//OS版本
    public static String PARAM_MAIA_SCREEN_SIZE = "maiaScreenSize";//屏幕大小
    public static String PARAM_MAIA_DEVICE_ID = "maiaDeviceId";//设备唯一标识
    public static String PARAM_MAIA_PLATFORM = "maiaPlatform";//平台
    public static String PARAM_MAIA_ANDROID = "Android";//安卓固定值
    public static String PARAM_MAIA_X_GAIA_API_KEY = "X-Gaia-Api-Key";//分配api key
    public static String PARAM_MAIA_APP_KEY = "maiaAppKey";//app key
    public static String PARAM_MAIA_ACCEPT_ENCODING = "Accept-Encoding";//数据压缩
    public static String PARAM_MAIA_CONTENT_ENCODING = "Content-Encoding";//数据压缩
    public static String PARAM_MAIA_APP_VERSION = "maiaAppVersion";//app版本号
    public static String PARAM_MAIA_SDK_VERSION = "maiaSDKVersion";//maia sdk版本号
    public static String PARAM_MAIA_APP_BUILD_VERSION = "maiaAppBuildVersion";//app构建版本号

    /**
     * Static account added as oa to every event built after it is set; null or empty leaves oa
     * out.
     */
    public static String oaAccount;

    /**
     * @param reportModels 上报事件列表
     * @return byte[] 压缩的请求数据
     * @Description: 构建压缩的请求数据包
     */
    public static byte[] buildCompressedRequestBody(List<SharpCacheEventModel> reportModels) {
        // Null or empty input returns null, and so does a list that holds only nulls.
        if (reportModels != null && !reportModels.isEmpty()) {
            List<Map<String, Object>> mapList = new ArrayList<>();
            for (SharpCacheEventModel cacheEventModel : reportModels) {
                if (cacheEventModel == null) {
                    continue;
                }
                Map<String, Object> param = new HashMap<>();
                //基础信息
                param.put(PARAM_CT, System.currentTimeMillis());
                // ct comes from the clock when the body is built, not from the model's eventTime.
                param.put(PARAM_EID, cacheEventModel.getEventName());
                param.put(PARAM_NET, SharpPhoneUtils.getNetworkValue()); //网络类型

                //用户自定义的模块名
                if (!TextUtils.isEmpty(cacheEventModel.getSourceTag())) {
                    param.put(PARAM_CPF, cacheEventModel.getSourceTag());
                }

                //扩展字段
                if (!TextUtils.isEmpty(cacheEventModel.getExtKey())) {
                    param.put(PARAM_EXT1, cacheEventModel.getExtKey());
                }

                if (!TextUtils.isEmpty(cacheEventModel.getOtherExtKey())) {
                    param.put(PARAM_EXT2, cacheEventModel.getOtherExtKey());
                }

                //用户账号
                if (!TextUtils.isEmpty(oaAccount)) {
                    param.put(PARAM_OA, oaAccount);
                }

                //自定义时间点
                if(cacheEventModel.getDurations() != 0L){
                    // bt is computed back from ct: with ct 1,700,000 and durations 250, bt is
                    // 1,699,750 and et is 250. The cast unboxes the Long stored under ct. A
                    // duration of 0 leaves both fields out.
                    param.put(PARAM_BT, (long) param.get(PARAM_CT) - cacheEventModel.getDurations());
                    param.put(PARAM_ET, cacheEventModel.getDurations());
                }
                //模块版本
                if(!TextUtils.isEmpty(cacheEventModel.getSourceTag()) && !TextUtils.isEmpty(cacheEventModel.getComponentVersion())){
                    // pv goes out only together with cpf, and only when a version has been set,
                    // since setComponentVersion turns an empty version into "0".
                    param.put(PARAM_PV, cacheEventModel.getComponentVersion());
                }


                //事件附加字段属性单独处理
                Map<String, Object> attrMap = new HashMap<>();

                // Attributes go into their own map under attrs, which is left out when it ends up
                // empty.
                Map<String, Object> mappings = cacheEventModel.getEventMapping();
                for (Map.Entry<String, Object> entry : mappings.entrySet()) {
                    Object value = entry.getValue();
                    // Null values are dropped, so no key with a null value reaches attrs.
                    if (value == null) {
                        continue;
                    }

                    // Integer, Long, Float, Double and String values are copied unchanged.
                    // Anything else, such as Boolean, lists or nested maps, is stored as its Gson
                    // JSON text, so true becomes the string "true".
                    if (value instanceof Integer || value instanceof Long || value instanceof Float ||
                            value instanceof Double || value instanceof String) {
                        attrMap.put(entry.getKey(), entry.getValue());
                    } else {
                        String key = entry.getKey();
                        Gson gson = new Gson();
                        attrMap.put(key, NBSGsonInstrumentation.toJson(gson,entry.getValue()));
                    }
                }

                if (!attrMap.isEmpty()) {
                    param.put(PARAM_ATTRS, attrMap);
                }

                mapList.add(param);
            }

            // When every element was null, the list is empty and no body is produced.
            if (!mapList.isEmpty()) {
                Gson gson = new Gson();
                // The list of maps becomes a JSON array with one object per event, which is then
                // gzipped as UTF-8.
                String data = NBSGsonInstrumentation.toJson(gson,mapList);
                return SharpGZIPUtils.compressRequestBody(data);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
