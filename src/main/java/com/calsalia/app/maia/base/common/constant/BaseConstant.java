/*
 * Collects constants shared across the app's modules: pieces for building and splitting web
 * addresses of offline and mini-app content, page-parameter keys, route paths for services and
 * pages, a request code and meta-data key names. The nested classes only group the names by
 * purpose, and nothing here holds state or runs code. Each field is a compile-time constant, so
 * javac copies its literal into every class that reads it, and a changed value reaches that code
 * only once it is recompiled.
 */
package com.calsalia.app.maia.base.common.constant;

/**
 * Field names can be renamed freely, but editing a value gives a different key or path to any code
 * comparing against it, since String comparison is exact and case-sensitive.
 */
public class BaseConstant {
    /**
     * 降级路由路径
     */
    public final static String DEGRADE_PATH = "/maia_app/*";

    /**
     * 离线包资源处理相关
     */
    public final static String WEBKIT_HOST_MINI_APP = ".miniapp";
    public final static String WEBKIT_HOST_OFFLINE = "local-offline";
    /**
     * Written as a regular expression, as String.split expects: the backslash makes the dot
     * literal, so "abc.miniapp".split(WEBKIT_HOST_OFFLINE_SPLIT) gives ["abc", "miniapp"], whereas
     * a bare "." would match every character and leave an empty array.
     */
    public final static String WEBKIT_HOST_OFFLINE_SPLIT = "\\.";
    /**
     * Bare scheme name; WEBKIT_PROTOCOL_HEAD_LONGFOR is this value plus "://", so a change here
     * must be mirrored there.
     */
    public final static String WEBKIT_PROTOCOL_LONGFOR = "longfor";
    public final static String WEBKIT_PROTOCOL_OFFLINE = "https";
    /**
     * Bare scheme name like the two above, with no "://" separator, which has to be added when a
     * full address is built from it.
     */
    public final static String WEBKIT_PROTOCOL_MARES = "mares";
    public final static String WEBKIT_SPLIT = "/";
    public final static String WEBKIT_HTML = ".html";
    /**
     * Each is exactly its bare scheme constant above plus "://", so a startsWith test against one
     * of these matches the scheme together with its separator.
     */
    public final static String WEBKIT_PROTOCOL_HEAD_LONGFOR = "longfor://";
    public final static String WEBKIT_PROTOCOL_HEAD_OFFLINE = "https://";
    /**
     * Plain folder name with no slashes; joining it into a path needs WEBKIT_SPLIT between it and
     * its neighbours.
     */
    public final static String WEBKIT_MINI_APP_ROOT_FILE_NAME = "dist";


    /**
     * 页面参数 用于页面传参
     */
    public static final class PageParam {
        /**
         * URL参数
         */
        public final static String URL = "page_param_url";
        /**
         * 引导页URL参数
         */
        public final static String GUIDE_URL = "page_param_guide_url";
        /**
         * 标题参数
         */
        public final static String TITLE = "page_param_title";
        /**
         * 是否显示进度条参数
         */
        public final static String SHOW_PROGRESS = "page_param_show_progress";
        /**
         * 是否显示标题栏参数
         */
        public final static String SHOW_TITLE = "page_param_show_title";
        /**
         * 是否展示引导页按钮
         */
        public final static String SHOW_GUIDE_BUTTON = "page_param_show_guide_button";
        /**
         * 二维码参数
         */
        public final static String LOGIN_QR_STR = "LOGIN_QR_STR";

        /**
         * 二维码登录ID
         */
        public static final String LOGIN_QR_ID = "login_qr_id";
        /**
         * 登录JS回调
         */
        public static final String LOGIN_JS_CALLBACK = "login_js_callback";
        /**
         * 三方用户登录的系统名称
         */
        public static final String LOGIN_SYSTEM_NAME = "login_system_name";
    }

    /**
     * 服务路由路径
     */
    public static final class ServicePath {
        /**
         * Every path here has the form /maia_<module>/service/<name>, and all values are distinct;
         * a new entry should keep both properties.
         */
        public static final String SERVICE_AUTH = "/maia_auth/service/auth";
        /**
         * Shares the /maia_auth group with SERVICE_AUTH and differs only in its last segment, so
         * the two are easy to mix up.
         */
        public static final String SERVICE_AUTH_STATE = "/maia_auth/service/auth_state";
        public static final String SERVICE_APM = "/maia_apm/service/apm";
        public static final String SERVICE_AUDIO = "/maia_audio/service/audio";
        public static final String SERVICE_CONFIG = "/maia_config/service/config";
        public static final String SERVICE_DAO = "/maia_dao/service/dao";
        public static final String SERVICE_DEBUGKIT = "/maia_debugkit/service/debugkit";
        public static final String SERVICE_DEVICE = "/maia_device/service/device";
        public static final String SERVICE_DOWNLOAD = "/maia_download/service/download";
        public static final String SERVICE_DROUTER = "/maia_drouter/service/drouter";
        public static final String SERVICE_DXC = "/maia_dxc/service/dxc";
        public static final String SERVICE_FACE = "/maia_face/service/face";
        public static final String SERVICE_FACEPRO = "/maia_facepro/service/facepro";
        public static final String SERVICE_FACE_LIVING = "/maia_faceliving/service/faceliving";
        public static final String SERVICE_FEED_BACK = "/maia_feedback/service/feedback";
        public static final String SERVICE_HTTP = "/maia_http/service/http";
        public static final String SERVICE_IFLY = "/maia_ifly/service/ifly";
        public static final String SERVICE_IMAGE = "/maia_image/service/image";
        public static final String SERVICE_JSBRIDGE = "/maia_jsbridge/service/jsbridge";
        public static final String SERVICE_KVDATA = "/maia_kvdata/service/kvdata";
        public static final String SERVICE_LOGR = "/maia_logr/service/logr";
        public static final String SERVICE_MAP = "/maia_map/service/map";
        public static final String SERVICE_NFC = "/maia_nfc/service/nfc";
        /**
         * The group segment here is maia_webKit with a capital K, unlike the all-lowercase groups
         * around it; since string comparison is case-sensitive it must be copied exactly.
         */
        public static final String SERVICE_PATH = "/maia_webKit/service/path";
        /**
         * 支付
         */
        public static final String SERVICE_PAYAUTH = "/maia_payauth/service/payauth";
        public static final String SERVICE_PHOTO = "/maia_photo/service/photo";
        public static final String SERVICE_PUSH = "/maia_push/service/push";
        public static final String SERVICE_SCAN_CODE = "/maia_scancode/service/scancode";
        public static final String SERVICE_SHARE = "/maia_share/service/share";
        public static final String SERVICE_SIGNATURE = "/maia_signature/service/signature";
        public static final String SERVICE_STATISTICS = "/maia_statistics/service/statistics";
        public static final String SERVICE_UICOMPONET = "/maia_uicomponent/service/uicomponent";
        public static final String SERVICE_VIDEO_KIT = "/maia_videokit/service/videokit";
        public static final String SERVICE_WATERMARK = "/maia_watermark/service/watermark";
        public static final String SERVICE_WECHATKIT = "/maia_wechatkit/service/wechatkit";
    }

    /**
     * 请求码
     */
    public static final class RequestCodeConstant {
        /**
         * 请求打开设置页面码
         */

        public static final int REQUEST_PERMISSION_SETTING = 0xA001;
    }

    /**
     * Only the string values matter to a lookup by these keys, and several differ from their field
     * names, e.g. FEEDBACK_ITSM_HOST holds "MAIA_FEEDBACK_HOST" and FEEDBACK_APM_ENVIRONMENT holds
     * "MAIA_APM_ENV". Every value starts with MAIA_.
     */
    public static final class MetaDataParam {
        public final static String DATABASE_DAO_PACKAGE = "MAIA_DATABASE_DAO_PACKAGE";
        public final static String FEEDBACK_ITSM_HOST = "MAIA_FEEDBACK_HOST";
        public final static String FEEDBACK_ITSM_SYSID = "MAIA_FEEDBACK_SYSID";
        /**
         * This APM trio of environment, app key and channel is mirrored by the STATISTICS trio
         * below, whose values differ only in STATISTICS replacing APM.
         */
        public final static String FEEDBACK_APM_ENVIRONMENT = "MAIA_APM_ENV";
        public final static String FEEDBACK_APM_APP_KEY = "MAIA_APM_APP_KEY";
        public final static String FEEDBACK_APM_CHANNEL = "MAIA_APM_CHANNEL";

        public final static String FEEDBACK_STATISTICS_ENVIRONMENT = "MAIA_STATISTICS_ENV";
        public final static String FEEDBACK_STATISTICS_APP_KEY = "MAIA_STATISTICS_APP_KEY";
        public final static String FEEDBACK_STATISTICS_CHANNEL = "MAIA_STATISTICS_CHANNEL";
        /**
         * App-wide key, distinct from "MAIA_APM_APP_KEY" and "MAIA_STATISTICS_APP_KEY" above
         * although all three end in APP_KEY.
         */
        public final static String MAIA_APP_KEY = "MAIA_APP_KEY";

        /**
         * App-wide environment key, likewise distinct from the APM and STATISTICS environment
         * keys.
         */
        public final static String MAIA_ENV = "MAIA_ENV";
    }

    /**
     * 页面路径
     */
    public static final class PagePath {
        /**
         * 登录页面
         */
        public static final String PAGE_LOGIN = "/page/login";
        /**
         * Its group segment is plain "maia", not "maia_<module>" like the image, scan and auth
         * page paths below.
         */
        public static final String PAGE_WEBVIEW = "/maia/page/webview";
        /**
         * 普通图片预览
         */
        public static final String PAGE_IMAGE_PREVIEW = "/maia_image/page/preview";
        /**
         * 图片预览编辑
         */
        public static final String PAGE_IMAGE_PREVIEW_EDIT = "/maia_image/page/preview_edit";
        /**
         * 图片选择预览编辑
         */
        public static final String PAGE_IMAGE_SELECT_PREVIEW_EDIT = "/maia_image/page/select_preview_edit";
        /**
         * 编辑器
         */
        public static final String PAGE_IMAGE_EDIT = "/maia_image/page/edit";
        /**
         * 标记编辑器
         */
        public static final String PAGE_IMAGE_EDIT_MARK = "/maia_image/page/editMark";

        /**
         * 扫码
         */
        public static final String PAGE_CAPTURE_ZXING = "/maia_scancode/page/capturezxing";
        /**
         * Alternative scan pages beside PAGE_CAPTURE_ZXING, all under /maia_scancode/page/ and
         * differing only in the last segment.
         */
        public static final String PAGE_CAPTURE_HW_CUSTOM = "/maia_scancode/page/capturehwcustom";
        public static final String PAGE_CAPTURE_HW = "/maia_scancode/page/capturehw";

        /**
         * JS页面
         */
        public static final String PAGE_JS_BRIDGE = "/maia_jsbridge/page/jsbridge";
        public static final String PAGE_JS_BRIDGE_FRAGMENT = "/maia_jsbridge/page/jsbridgefragment";
        /**
         * Numbered pages 01 to 06 differ only in their two-digit suffix; a new one should take an
         * unused number so paths stay distinct.
         */
        public static final String PAGE_JS_BRIDGE01 = "/maia_jsbridge/page/jsbridge01";
        public static final String PAGE_JS_BRIDGE02 = "/maia_jsbridge/page/jsbridge02";
        public static final String PAGE_JS_BRIDGE03 = "/maia_jsbridge/page/jsbridge03";
        public static final String PAGE_JS_BRIDGE04 = "/maia_jsbridge/page/jsbridge04";
        public static final String PAGE_JS_BRIDGE05 = "/maia_jsbridge/page/jsbridge05";
        public static final String PAGE_JS_BRIDGE06 = "/maia_jsbridge/page/jsbridge06";
        public static final String PAGE_X5_BRIDGE = "/maia_jsbridge/page/X5bridge";

        /**
         * 小程序
         */
        public static final String PAGE_MINI_APP_00 = "/maia_jsbridge/page/miniapp_00";
        /**
         * Mini-app page paths run from miniapp_00 above to miniapp_07, eight in all, under the
         * jsbridge group.
         */
        public static final String PAGE_MINI_APP_01 = "/maia_jsbridge/page/miniapp_01";
        public static final String PAGE_MINI_APP_02 = "/maia_jsbridge/page/miniapp_02";
        public static final String PAGE_MINI_APP_03 = "/maia_jsbridge/page/miniapp_03";
        public static final String PAGE_MINI_APP_04 = "/maia_jsbridge/page/miniapp_04";
        public static final String PAGE_MINI_APP_05 = "/maia_jsbridge/page/miniapp_05";
        public static final String PAGE_MINI_APP_06 = "/maia_jsbridge/page/miniapp_06";
        public static final String PAGE_MINI_APP_07 = "/maia_jsbridge/page/miniapp_07";

        /**
         * 反馈
         */
        public static final String PAGE_FEEDBACK = "/maia_feedback/page/feedback";

        /**
         * 登录页
         */
        public static final String PAGE_LOGIN_SM = "/maia_auth/page/login_sm";
        /**
         * These auth pages share the /maia_auth/page/ prefix, as does PAGE_SETTINGS_ACCOUNT below.
         */
        public static final String PAGE_LOGIN_FIND_SM = "/maia_auth/page/login_find_sm";
        public static final String PAGE_LOGIN_CONFIRM = "/maia_auth/page/login_confirm";
        public static final String PAGE_GESTURES_LOGIN = "/maia_auth/page/gestures_login";
        public static final String PAGE_SET_GESTURES_PASS = "/maia_auth/page/set_gestures_pass";


        /**
         * Unlike the paths around it this one has no /page/ segment, so a check for the
         * /maia_auth/page/ prefix does not match it.
         */
        public static final String PAGE_FIND_PASS = "/maia_auth/find_pass";
        public static final String PAGE_SETTINGS_ACCOUNT = "/maia_auth/page/settings_account";


    }


}
