/*
 * Holds the keys and integer codes used to configure web and mini-app pages. String fields name a
 * setting; the int fields beside some keys are the values that setting can take, for title-bar
 * type and style, web mode, jump kind, title mode, tab bar and logo kind. Keys mix camelCase and
 * snake_case and are matched exactly as written, and the int codes restart at 0 in each group, so
 * a number means something only next to its own key.
 */
package com.calsalia.app.maia.base.common.constant;

public class BridgeConstants {
    /**
     * Snake_case key, while the title-bar keys below use camelCase; the spelling of each value
     * must be kept exactly.
     */
    public static final String START_COUNT_DOWN = "start_count_down";

    public static final String TITLE_TEXT = "titleText";
    public static final String TITLE_BAR_TYPE = "titleBarType";
    /**
     * Values for the TITLE_BAR_TYPE key: 0 for the default bar, 1 for the mini-app bar.
     */
    public static final int TITLE_BAR_TYPE_OF_DEFAULT = 0;
    public static final int TITLE_BAR_TYPE_OF_MINI_APP = 1;
    public static final String STATUS_BAR_LIGHT_MODE = "statusBarLightMode";
    public static final String CUSTOM_STATUS_BAR = "customStatusBar";
    public static final String TITLE_BAR_STYLE = "titleBarStyle";

    /**
     * Values for the TITLE_BAR_STYLE key; TITLE_BAR_STYLE_CUSTOM = 2 further down belongs to the
     * same series, so a new style needs a number that 0, 1 and 2 do not already take.
     */
    public static final int TITLE_BAR_STYLE_LIGHT = 0;
    public static final int TITLE_BAR_STYLE_DARK = 1;

    /**
     * The second key is the first with IsShow appended; they are two separate keys, one for the
     * text and one for whether it appears.
     */
    public static final String TITLE_BAR_BACK_TEXT = "titleBarBackText";
    public static final String TITLE_BAR_BACK_TEXT_IS_SHOW = "titleBarBackTextIsShow";
    public static final String IS_SHOW_PROGRESS_VIEW = "is_show_progress_view";
    public static final String SHOW_INDICATOR = "show_indicator";

    // title bar button
    public static final String TITLE_BAR_BUTTON_TYPE = "title_bar_button_type";
    /**
     * 标题栏左侧是否显示浏览记录按钮
     */
    public static final String LEFT_TEXT_HISTORY = "leftTextHistory";
    /**
     * 是否需要加载网页Title
     */
    public static final int NOT_SHOW_HTML_TITLE = 0;
    /**
     * Pairs with NOT_SHOW_HTML_TITLE = 0 above as a two-value switch; HTML_TITLE below is the key
     * they sit beside.
     */
    public static final int SHOW_HTML_TITLE = 1;
    public static final String HTML_TITLE = "htmlTitle";

    /**
     * 是否开启Webview异常监听
     */
    public static final String WEB_ERROR_MONITOR = "web_error_monitor";

    /**
     * 是否处理Http错误
     */
    public static final String DEAL_HTTP_ERROR = "deal_http_error";

    /**
     * 关闭按钮显示模式
     */
    public static final String CLOSE_VISIBLE_MODE = "close_visible_mode";

    /**
     * Web栈节点位置
     */
    public static final String WEB_STACK_POSITION = "web_stack_position";

    /**
     * Web类型
     */
    public static final String WEBKIT_TYPE = "webkit_type";
    /**
     * Web 浮层模式 0 标准 1无标题  2全内容模式
     */
    public static final String WEBKIT_MODE = "webkit_mode";
    /**
     * Web模式-标准
     */
    public static final int WEBKIT_MODE_NORMAL = 0;
    /**
     * Web模式-无标题
     */
    public static final int WEBKIT_MODE_NO_TITLE = 1;
    /**
     * Web模式-全内容模式
     */
    public static final int WEBKIT_MODE_FULL_CONTENT = 2;

    /**
     * 打开页面的跳转方式
     */
    public static final int OPEN_WEB_JUMP_WEB = 0;
    /**
     * Jump kinds are numbered consecutively from OPEN_WEB_JUMP_WEB = 0 through 3 for relaunch, so
     * a new kind would take 4.
     */
    public static final int OPEN_WEB_JUMP_NAVIGATE = 1;
    public static final int OPEN_WEB_JUMP_REDIRECT = 2;
    public static final int OPEN_WEB_JUMP_RELAUNCH = 3;

    /**
     * 请求头及扩展参数
     **/
    public static final String PARAM_HEADER = "param_header";
    public static final String PARAM_EXTEND = "param_extend";
    /**
     * Unlike PARAM_HEADER and PARAM_EXTEND, whose values start with "param_", this value drops
     * that prefix.
     */
    public static final String PARAM_CHECK_UPDATE_URL = "check_update_url";

    /**
     * 开启自定义跨域
     */
    public static final String IS_CUS_CORS = "is_cus_cors";

    /**
     * 是否强制使用缓存
     */
    public static final String IS_FORCE_USE_CACHE = "is_force_use_cache";

    /**
     * 页面来源
     */
    public static final String PAGE_FROM_SOURCE = "page_from_source";

    /**
     * 是否为悬浮窗
     */
    public static final String IS_FLOAT_WINDOW = "is_float_window";

    /**
     * 与小程序相关的参数
     */
    public static final String APP_KEY = "appkey";
    /**
     * Field names and values disagree in places: MINI_APP_TYPE holds "miniapp_type" and QUERY
     * holds "miniapp_query", while MINI_APP_NAME holds "mini_app_name", so use the constant rather
     * than retyping the text.
     */
    public static final String IS_START_NATIVE_WEB = "is_start_native_web";
    public static final String IS_SHOW_CONFIG_VIEW = "is_show_config_view";
    public static final String MINI_APP_NAME = "mini_app_name";
    public static final String MINI_APP_ICON = "mini_app_icon";
    public static final String MINI_APP_TYPE = "miniapp_type";
    public static final String QUERY = "miniapp_query";
    public static final String SHOW_ENTRY_PAGE_LOADING = "show_entry_page_loading";
    public static final String IS_MINI_APP_CUSTOM_STYLE = "is_mini_app_custom_style";

    /**
     * 默认APPKEY
     */
    public static final String DEFAULT_APP_KEY = "00000000000000000000000000000000";

    /**
     * 是否使用X5内核WebView
     */
    public static final String IS_USE_X5_WEBKIT = "is_use_x5_webkit";

    public static final String IS_USE_X5_FB = "is_use_x5_fb";

    public static final String SCROLL_MONITOR = "scroll_monitor";

    public static final String WEB_FLOAT_BEAN = "web_float_bean";

    public static final String IS_FAST_APP_ENTRY = "is_fast_app_entry";
    public static final String LAUNCH_FROM_MINIAPP_ID = "launch_from_miniapp_id";
    public static final String LAUNCH_FROM_ASSIGN_PATH = "launch_from_assign_path";

    /**
     * 支持小程序底部TabBar
     */
    public static final int MINI_APP_TAB_BAR_SIZE = 1;
    /**
     * With a size of 1 the only valid zero-based index is 0, which is what MINI_APP_TAB_BAR_INDEX
     * holds; raising the size makes more indexes valid.
     */
    public static final int MINI_APP_TAB_BAR_INDEX = 0;

    /**
     * 支持小程序跨路由跳转
     */
    public static final String MINI_APP_VERSION_TYPE = "mini_app_version_type";
    public static final String IS_MINI_APP_REDIRECT_PAGE = "is_mini_app_redirect_page";



    /**
     * 是否需要注入登录JS
     */
    public static final String IS_INJECT_LOGIN_JS = "is_inject_login_js";

    /**
     * 输入框模式
     */
    public static final String IS_INPUT_SHOW_AUDIO = "is_input_show_audio";
    /**
     * Plain "url" key, not to be confused with BaseConstant.PageParam.URL, whose value is
     * "page_param_url"; the two name different keys.
     */
    public static final String URL = "url";
    //公共
    public static final String PATH = "path";
    public static final String JS = "js";
    //=========================================================
    public static final String STATUS_BAR_COLOR = "statusBarColor";
    /**
     * Display text rather than a key: the Chinese word for back.
     */
    public static final String BACK = "返回";
    //openweb
    public static final String TITLE_BAR_HEIGHT = "titleBarHeight";
    /**
     * These TITLE_BAR_STYLE_* String keys are separate settings from the int TITLE_BAR_STYLE_*
     * codes above, despite the shared prefix.
     */
    public static final String TITLE_BAR_STYLE_TEXT_COLOR = "titleBarStyleTextColor";
    public static final String TITLE_BAR_STYLE_BACK = "titleBarStyleBack";
    public static final String TITLE_BAR_STYLE_BG = "titleBarStyleBg";
    public static final String TITLE_BAR_RIGHT_DRAWABLE = "titleBarRightDrawable";
    public static final String INDICATOR_COLOR_ID = "indicatorColorId";
    /**
     * 默认标题模式
     */
    public static final String TITLE_MODE = "title_mode";
    /**
     * 文字标题
     */
    public static final int TITLE_MODE_TEXT = 0;
    /**
     * 箭头标题（返回箭头和关闭箭头）
     */
    public static final int TITLE_MODE_ARROWS = 1;
    //=========================================================
    public static final String EXTRA = "extra";
    public static final String SYSTEM_BUTTONS = "systemButtons";
    /**
     * Third value of the TITLE_BAR_STYLE series, after LIGHT = 0 and DARK = 1.
     */
    public static final int TITLE_BAR_STYLE_CUSTOM = 2;
    /**
     * 页面类型字段，区别使用webkit 还是 X5
     */
    public static final String PAGE_CELL_TYPE = "page_cell_type";
    /**
     * 页面标题类型
     */
    public static final String PAGE_CELL_TITLE_TYPE = "page_cell_title_type";
    /**
     * 弹窗 窗口标题
     */
    public static final String OPTION_DIALOG_TITLE = "option_dialog_title";
    /**
     * 弹窗 窗口图片
     */
    public static final String OPTION_DIALOG_ICON = "option_dialog_icon";
    /**
     * 屏幕方向
     */
    public static final String ORIENTATION = "orientation";
    /**
     * 设置页面为默认方向
     */
    public static final int ORIENTATION_NO_SETTINGS = Integer.MAX_VALUE;
    /**
     * 特殊要求加载离线资源
     */
    public static final String LOCAL_OFFLINE_WITH_FILE_SCHEME = "local_offline_with_file_scheme";
    /**
     * 特定Logo类型
     */
    public static final int PARAM_SPECIFIC_LOGO_DEFAULT = 0;
    /**
     * Logo kinds are numbered 1 to 3 after PARAM_SPECIFIC_LOGO_DEFAULT = 0, so a new kind would
     * take 4.
     */
    public static final int PARAM_SPECIFIC_LOGO_FLOAT_WINDOW = 1;
    public static final int PARAM_SPECIFIC_LOGO_NEW_UI = 2;
    public static final int PARAM_SPECIFIC_LOGO_MINI_APP = 3;
}
