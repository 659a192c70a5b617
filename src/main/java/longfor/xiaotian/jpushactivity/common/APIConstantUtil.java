package longfor.xiaotian.jpushactivity.common;

import android.net.Uri;
import android.text.TextUtils;

import longfor.xiaotian.jpushactivity.BuildConfig;
import longfor.xiaotian.jpushactivity.tool.EnvironmentSwitchUtil;

/**
 * The app's API and H5 addresses. The hosts and the gateway key come from EnvironmentSwitchUtil:
 * the environment chosen there (EnvironmentSwitch set), otherwise the one of the build type.
 * setHost points the API requests at another server.
 */
public class APIConstantUtil {
    /** Set by EnvironmentSwitchUtil.setEnvironment once an environment was chosen. */
    public static boolean EnvironmentSwitch = false;

    private static String sHost;

    private static EnvironmentSwitchUtil env() {
        EnvironmentSwitchUtil util = EnvironmentSwitchUtil.get();
        if (!EnvironmentSwitch) {
            util.setEnvironment(BuildConfig.release ? EnvironmentSwitchUtil.shengchan_wangguan
                    : BuildConfig.pre ? EnvironmentSwitchUtil.zunshengchan_wangguan
                    : EnvironmentSwitchUtil.uat_wangguan);
        }
        return util;
    }

    /**
     * A non-empty "scheme://host[:port]" replaces the scheme and host of the API address; its path
     * stays. Null restores the environment's own host.
     */
    public static void setHost(String host) {
        sHost = host;
    }

    public static String getApiHost() {
        String api = env().getHttpHostAPI();
        return TextUtils.isEmpty(sHost) ? api : sHost + Uri.parse(api).getEncodedPath();
    }

    public static String getGateWayKey() {
        return env().getGateWayKey();
    }

    /** 首页 */
    public static String getIndexPage() {
        return env().getHttpHostXTAPP() + "/index.html";
    }

    /** 用户协议 */
    public static String getUserAgreementPage() {
        return env().getHttpHostXTAPP() + "/agreement/user.html";
    }

    /** 隐私政策 */
    public static String getPrivacyAgreementPage() {
        return env().getHttpHostXTAPP() + "/agreement/privacy.html";
    }

    /** NFC 读卡结果页，调用方在其后拼接 urlencode 后的卡片信息 */
    public static String getScanNFCPage() {
        return env().getHttpHostXTAPP() + "/index.html#/nfc?info=";
    }

    /** 启动页广告 */
    public static String getAdvertisementUrl() {
        return getApiHost() + "/advertisement/boot";
    }

    /** 版本与配置信息 */
    public static String getConfigInfoUrl() {
        return getApiHost() + "/config/info";
    }

    /** 日志上传 */
    public static String getLogUploadUrl() {
        return getApiHost() + "/log/upload";
    }
}
