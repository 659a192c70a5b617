/*
 * Routed service that forwards statistics calls to the analytics SDK singleton. Call init first,
 * since identify and track use the stored context without a null check; flush skips its call when
 * the context is unset. initStat hands configuration to a new StatisticsManager. Property maps are
 * wrapped in JSONObject before being passed to the SDK.
 */
package com.calsalia.app.maia.stats.biz.service;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;
import com.calsalia.app.maia.stats.biz.manager.StatisticsManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 数据统计服务相关service
 */
@Route(path = BaseConstant.ServicePath.SERVICE_STATISTICS)
public class StatisticsServiceImpl implements StatisticsService {

    /**
     * Set by init and used by identify, track and flush.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void initStat(Application application, StatisticsConfig config) {
        new StatisticsManager().init(application, config);
    }

    @Override
    public void identify(String uniqueId) {
        // Passing null means only the device and app fields are sent.
        identify(uniqueId,null);
    }

    @Override
    public void identify(String uniqueId, Map<String, Object> userProperties) {
        // Copying into a new map leaves the caller's map unchanged.
        HashMap<String, Object> properties = new HashMap<>();
        if (userProperties != null && userProperties.size() > 0) {
            properties.putAll(userProperties);
        }
        // These puts run after putAll, so they overwrite any caller property with the same key.
        properties.put("OS系统", "Android");
        properties.put("OS版本", Build.VERSION.RELEASE);
        properties.put("手机型号", Build.MODEL);
        properties.put("手机品牌", Build.MANUFACTURER);
        PackageManager pm = mContext.getPackageManager();
        // If the package lookup throws, only the app version is left out and identify still runs.
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            properties.put("应用版本", pi.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().identify(mContext, uniqueId, properties);
    }

    @Override
    public void openLog() {
        ZhugeSDK.getInstance().openLog();
    }

    @Override
    public void setLogLevel(int logLevel) {
        ZhugeSDK.getInstance().setLogLevel(logLevel);
    }

    @Override
    public void track(String eventName) {
        ZhugeSDK.getInstance().track(mContext,eventName);
    }

    @Override
    public void track(String eventName, Map<String, Object> eventMap) {
        // A null map tracks the event without properties.
        ZhugeSDK.getInstance().track(mContext, eventName, new JSONObject(eventMap == null ? new HashMap<>() : eventMap));
    }

    @Override
    public void startTrack(String key) {
        ZhugeSDK.getInstance().startTrack(key);
    }

    @Override
    public void endTrack(String key, Map<String, Object> eventMap) {
        // A null map is sent as an empty JSONObject, the same as in track.
        ZhugeSDK.getInstance().endTrack(key, new JSONObject(eventMap == null ? new HashMap<>() : eventMap));
    }

    @Override
    public void setSuperProperty(Map<String, Object> propertyMap) {
        // A null or empty map makes no SDK call at all.
        if(propertyMap!=null && propertyMap.size()>=1){
            ZhugeSDK.getInstance().setSuperProperty(new JSONObject(propertyMap));
        }
    }

    @Override
    public void flush() {
        if(mContext!=null){
            // Flushing passes the application context rather than the stored context itself.
            ZhugeSDK.getInstance().flush(mContext.getApplicationContext());
        }
    }
}
