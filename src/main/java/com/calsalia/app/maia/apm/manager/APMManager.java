/*
 * Sets up the NBSAppAgent performance monitor from static state: an app key, an APM key and an
 * environment flag, taken from a config object or, when empty, from manifest meta-data. init and
 * initWithConfig both go through setAppKey, which resolves the keys, picks the report host from
 * the environment, writes a UV event and marks the class as initialised. The WebView monitoring
 * helpers do nothing until that has happened. The key fields are public and static, so a value set
 * before init takes precedence over the manifest.
 */
package com.calsalia.app.maia.apm.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.calsalia.app.maia.base.config.APMConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeX5Client;

import java.util.Map;

public class APMManager {

    /**
     * Set only once setAppKey has produced an agent; every WebView helper checks it.
     */
    private static boolean isInit = false;

    private APMManager() {
    }

    public static String appMaiaKey = "";
    public static String appAPMKey = "";
    public static String appAPMEnv = "";

    private static String APM_URL = "appapm.example";
    private static String APM_URL_TEST = "appapm-dc-uat.example";

    public static final String FEEDBACK_APM_CHANNEL = "MAIA_APM_CHANNEL";
    public static final String FEEDBACK_APM_APP_KEY = "MAIA_APM_APP_KEY";
    public static final String FEEDBACK_APM_APP_VERSION = "2.1.1.0";
    public static final String FEEDBACK_APM_ENVIRONMENT = "MAIA_APM_ENV";
    //统一key
    public static final String MAIA_APP_KEY = "MAIA_APP_KEY";



    public static void init(Context ctx) {
        // setAppKey returns an agent that is already keyed and routed, so only the start option is
        // left before it starts against the application context.
        NBSAppAgent agent = setAppKey(ctx);
        // Without both keys there is no agent to start.
        if (agent == null) {
            return;
        }
        agent.setStartOption(511).startInApplication(ctx.getApplicationContext());
    }

    public static void initWithConfig(Context ctx, APMConfig apmConfig) {
        // Hosts and keys are written before setAppKey runs, so the config's values win and
        // meta-data is read only for the keys left empty.
        optionAPMHost(apmConfig.APM_URL, apmConfig.APM_URL_TEST);
        optionConfig(apmConfig.appMaiaKey, apmConfig.appAPMKey, apmConfig.appAPMEnv);
        NBSAppAgent agent = setAppKey(ctx);
        if (agent == null) {
            return;
        }
        // channelID and appVersionName must be non-null because trim is called on them; blank
        // values keep whatever setAppKey or the agent already has.
        if (!TextUtils.isEmpty(apmConfig.channelID.trim())) {
            agent.setChannelID(apmConfig.channelID);
        }
        if (!TextUtils.isEmpty(apmConfig.appVersionName.trim())) {
            agent.setVersionName(apmConfig.appVersionName);
        }
        agent.setStartOption(apmConfig.nbsOption).isCustomAppStart(apmConfig.isCustomAppStart)
                .encryptionRequired(apmConfig.encryptionRequired).enableLogging(apmConfig.enableLogging);
        agent.startInApplication(ctx.getApplicationContext());
        // The account is applied after the agent starts, and this also writes a second UV event
        // that carries the account.
        setUserAccount(ctx, apmConfig.userAccount);
        NBSAppAgent.setLogEnable(apmConfig.LogEnable);
    }

    private static void optionConfig(String appMaiaKey, String appAPMKey, String appAPMEnv) {
        APMManager.appAPMEnv = appAPMEnv;
        APMManager.appAPMKey = appAPMKey;
        APMManager.appMaiaKey = appMaiaKey;
    }

    private static void optionAPMHost(String appURL, String appURL_test) {
        APM_URL = appURL;
        APM_URL_TEST = appURL_test;
    }

    public static void setUserAccount(Context ctx, String oaAccount) {
        // Records the account with the agent, then writes a UV event pairing the APM key, the
        // device id and the account, so appAPMKey should already be resolved by init.
        NBSAppAgent.setUserIdentifier(oaAccount);

        SharpUtils.writeUVEvent(
                ctx.getApplicationContext(),
                APMManager.appAPMKey,
                PhoneUtils.getDeviceId(ctx.getApplicationContext()),
                oaAccount);
    }

    public static void setCustomOnResumeEndIns(String customOnResumeEndIns) {
        NBSAppAgent.setCustomOnResumeEndIns(customOnResumeEndIns);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        NBSAppAgent.leaveBreadcrumb(breadcrumb);
    }

    public static void reportError(String message, Exception exception, Map<String, Object> params) {
        NBSAppAgent.reportError(message, exception, params);
    }

    public static void reportError(String s, Map<String, Object> params) {
        NBSAppAgent.reportError(s, params);
    }

    public static void initJSOpportunity() {
        // Like the other WebView helpers, this does nothing until setAppKey has succeeded.
        if(isInit) {
            NBSWebChromeClient.progressControl = 100;
        }
    }

    public static void initJSMonitor(WebView webView, int time) {
        if(isInit) {
            NBSWebChromeClient.initJSMonitor(webView, time);
        }
    }

    public static void addWebViewBridge(com.tencent.smtt.sdk.WebView webView) {
        if(isInit) {
            NBSWebChromeX5Client.addWebViewBridge(webView);
        }
    }

    public static void initJSMonitorX5(com.tencent.smtt.sdk.WebView webView, int time) {
        if(isInit) {
            NBSWebChromeX5Client.initJSMonitorX5(webView, time);
        }
    }

    private static NBSAppAgent setAppKey(Context ctx) {
        // Meta-data values can come back as non-strings, such as numbers, so the channel is read
        // as an Object and converted with toString.
        Object channelValue = readMetaData(ctx, FEEDBACK_APM_CHANNEL);
        String channelId = channelValue == null ? null : channelValue.toString();

        // A key already set by initWithConfig or a caller is kept, and only an empty one falls
        // back to the manifest. A key that is still missing ends setup with null and leaves isInit
        // false.
        if (TextUtils.isEmpty(appMaiaKey)) {
            appMaiaKey = readMetaData(ctx, MAIA_APP_KEY);
            if (TextUtils.isEmpty(appMaiaKey)) {
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                Log.e("APM", "APM|MAIA APP KEY NULL!!!" + appMaiaKey);
                return null;
            }
        }

        if (TextUtils.isEmpty(appAPMKey)) {
            appAPMKey = readMetaData(ctx, FEEDBACK_APM_APP_KEY);
            if (TextUtils.isEmpty(appAPMKey)) {
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                Log.e("APM", "APM|APM APP KEY NULL!!!" + appAPMKey);
                return null;
            }
        }

        if (TextUtils.isEmpty(appAPMEnv)) {
            // Concatenation turns any meta-data type into text: a numeric 1 becomes "1", and a
            // missing entry becomes "null", which later selects the production host.
            appAPMEnv = "" + readMetaData(ctx, FEEDBACK_APM_ENVIRONMENT);
        }

        //设置 APM 认证 key
        NBSAppAgent agent = NBSAppAgent.setLicenseKey(APMManager.appAPMKey).setDefaultCert(false);

        // A UV event with an empty account is written each time the keys resolve; setUserAccount
        // writes one with the account afterwards.
        SharpUtils.writeUVEvent(
                ctx,
                APMManager.appAPMKey,
                PhoneUtils.getDeviceId(ctx),
                "");

        // Only "1" selects the test host; "0" and every other value, including "null", use
        // APM_URL.
        if ("1".equals(APMManager.appAPMEnv)) {
            agent = agent.setRedirectHost(APM_URL_TEST);
        } else if ("0".equals(APMManager.appAPMEnv)) {
            agent = agent.setRedirectHost(APM_URL);
        } else {
            agent = agent.setRedirectHost(APM_URL);
        }

        if (!TextUtils.isEmpty(channelId)) {
            agent = agent.setChannelID(channelId);
        }
        // This is the only place isInit becomes true.
        isInit = true;
        return agent;
    }

    @SuppressWarnings("unchecked")
    public static <T> T readMetaData(Context ctx, String key) {
        // The cast to T is unchecked, so the entry's real type has to match what the caller
        // assigns it to; a String caller given a numeric entry fails at that assignment.
        T value = null;
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A null meta-data bundle or a failed package lookup is caught below and leaves value
            // null, and an absent key also gives null.
            if (applicationInfo.metaData.containsKey(key)) {
                value = (T) applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            Log.e("APM", e.getMessage());
        }
        return value;
    }

    public static String apmSDKVersion() {
        return "2.1.1.0";
    }
}
