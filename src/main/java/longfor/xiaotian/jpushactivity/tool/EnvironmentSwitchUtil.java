/*
 * Keeps one app-wide environment code and turns it into the app's gateway base URL, H5 base URL
 * and gateway key name. The single instance lives in a holder class, so it is built when get()
 * first loads Handle, and it starts on the uat code. setEnvironment stores any int and raises
 * APIConstantUtil.EnvironmentSwitch. The three getters read the code on each call and give the uat
 * values for any code that matches no constant.
 */
package longfor.xiaotian.jpushactivity.tool;

import longfor.xiaotian.jpushactivity.common.APIConstantUtil;

/**
 *
 * 切换域名
 */

public class EnvironmentSwitchUtil {
    /**
     * Read by every getter on each call, so a change takes effect on the next URL or key lookup.
     */
    private int environment;

    /**
     * 本地开发测试网关
     */
    public static final int dev_wangguan = 11;
    /**
     * uat1测试网关
     */
    public static final int uat1_wangguan = 441;
    /**
     * uat测试网关
     */
    public static final int uat_wangguan = 44;
    /**
     * 准生产环境网关
     */
    public static final int zunshengchan_wangguan = 33;

    /**
     * 生产环境网关
     */
    public static final int shengchan_wangguan = 22;

    private EnvironmentSwitchUtil() {
        environment = uat_wangguan;
    }

    private static class Handle {
        /**
         * Class initialization runs once, so every get() returns this same object.
         */
        private static final EnvironmentSwitchUtil mInstance = new EnvironmentSwitchUtil();
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        // The flag is raised on every call, even when the code is unchanged, and the value is not
        // checked against the constants.
        APIConstantUtil.EnvironmentSwitch = true;
        this.environment = environment;
    }

    /**
     * 小天APP请求地址
     */
    public String getHttpHostAPI() {
        switch (environment) {
            case zunshengchan_wangguan:
                return "https://gateway-pre.example/app-npre";
            case shengchan_wangguan:
                return "https://gateway.example/app-prod";
            case uat_wangguan:
                return "https://gateway-test.example/app-uat";
            case uat1_wangguan:
                return "https://gateway-test.example/app1-uat";
            case dev_wangguan:
                return "https://gateway-test.example/app-sit";
        }
        // Fallback for unmatched codes: after setEnvironment(5) this returns the uat gateway URL,
        // and the other two getters likewise return their uat values.
        return "https://gateway-test.example/app-uat";
    }

    /**
     * 小天APP H5地址
     */
    public String getHttpHostXTAPP() {
        switch (environment) {
            case zunshengchan_wangguan:
                return "https://h5-pre.example";
            case shengchan_wangguan:
                return "https://h5.example";
            case uat_wangguan:
                return "https://h5-uat.example";
            case uat1_wangguan:
                return "https://h5-uat1.example";
            case dev_wangguan:
                return "https://h5-sit.example";
        }
        return "https://h5-uat.example";
    }

    /**
     * 网关key
     */
    public String getGateWayKey() {
        switch (environment) {
            case zunshengchan_wangguan:
                return "GATEWAY_KEY_PRE";
            case shengchan_wangguan:
                return "GATEWAY_KEY_PROD";
            case uat_wangguan:
                return "GATEWAY_KEY_UAT";
            case uat1_wangguan:
                return "GATEWAY_KEY_UAT1";
            case dev_wangguan:
                return "GATEWAY_KEY_SIT";
        }
        return "GATEWAY_KEY_UAT";
    }

    public static EnvironmentSwitchUtil get() {
        return Handle.mInstance;
    }

}
