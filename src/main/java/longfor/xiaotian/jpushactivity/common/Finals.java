package longfor.xiaotian.jpushactivity.common;

import longfor.xiaotian.jpushactivity.beans.AppVersionBean;

/**
 * Values the app shares at run time: the pending deep link of ThirdLaunchActivity, the device and
 * version info of the log beans, the picture options of the JS "openCamera" action.
 */
public class Finals {
    /**
     * WeChat open-platform app id of the mini-program pay (HomeJSInterface.jsToPay) and the cash
     * register: the manifest's MAIA_WEIXIN_ID, set by App.onCreate.
     */
    public static String APP_ID_WECHAT = "";

    /** Deep link waiting for the home page: set by ThirdLaunchActivity, opened by HomeHandler. */
    public static String HOME_OPEN_WEBVIEW_URL = "";
    public static String HOME_OPEN_WEBVIEW_SHOW_NAV = "";
    public static String HOME_OPEN_WEBVIEW_QUERY = "";

    public static String IMEI = "";
    public static String JSTOPAY_NOTIFY;
    public static String LOCAL_APP_VERSION = "";
    public static String NETWORK_STATE = "";

    public static boolean EDIT = false;
    public static int IMAGE_WIDTH;
    public static int IMAGE_HEIGHT;

    /** The server's version and rule config (XiaoTianTool.checkAppVersion). */
    public static AppVersionBean RULE_BEAN;
}
