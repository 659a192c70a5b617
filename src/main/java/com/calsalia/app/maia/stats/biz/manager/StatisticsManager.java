/*
 * Configures the analytics SDK from an optional config and the app's manifest metadata: it picks
 * an upload address, reads the app key and channel, builds the init parameters, then initializes
 * the SDK and turns off its ZGSee feature. The upload address is set before initWithParam is
 * called, and ZGSee is disabled after it.
 */
package com.calsalia.app.maia.stats.biz.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;

public class StatisticsManager{

    /**
     * 测试环境数据上传地址
     */
    private static final String TEST_URL = "https://dataintest.maker.example/APIPOOL";


    /**
     * 线上环境数据上传地址
     */
    private static final String ONLINE_URL = "https://datain.maker.example/APIPOOL";

    /**
     * 环境变量名称
     */
    private static final String ENV_TEST = "TEST";
    private static final String ENV_ONLINE = "ONLINE";

    public void init(Context context, StatisticsConfig config){
        if (config == null) {
            // A null config is replaced with StatisticsConfig.create(), so the later reads of its
            // fields do not dereference null.
            config = StatisticsConfig.create();
        }
        if (!TextUtils.isEmpty(config.customUploadUrl)) {
            // The first argument gets File.separator appended, so a custom address u is passed as
            // u + "/" and as u itself.
            ZhugeSDK.getInstance().setUploadURL(config.customUploadUrl + File.separator, config.customUploadUrl);
        } else {
            String env = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_ENV");
            // The match ignores case, so "online" also selects the online address; a missing or
            // different value falls through to the test address.
            if (ENV_ONLINE.equalsIgnoreCase(env)) {
                ZhugeSDK.getInstance().setUploadURL(ONLINE_URL + File.separator, ONLINE_URL);
            } else {
                //默认为测试地址
                ZhugeSDK.getInstance().setUploadURL(TEST_URL + File.separator, TEST_URL);
            }
        }
        //获取App Key
        String key = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_APP_KEY");
        //初始化 SDK
        ZhugeParam.Builder builder = new ZhugeParam.Builder().appKey(key);
        // A channel in the config takes precedence over the manifest value; if both are absent,
        // whatever readMetaData returns is passed through as is.
        if (!TextUtils.isEmpty(config.channel)) {
            builder.appChannel(config.channel);
        } else {
            //获取App Channel
            String channel = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_CHANNEL");
            builder.appChannel(channel);
        }
        // The device id is only set when the config supplies one.
        if (!TextUtils.isEmpty(config.deviceId)) {
            builder.did(config.deviceId);
        }
        ZhugeSDK.getInstance().initWithParam(context, builder.build());
        //关闭ZGSee功能
        ZhugeSDK.getInstance().setZGSeeEnable(false);
    }
}
