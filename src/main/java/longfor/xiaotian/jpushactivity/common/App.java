/*
 * Starts the app in two phases around the privacy consent. onCreate sets the shared instance, the
 * preferences, the WeChat id from the manifest, the SDK core and the JS bridge manager.
 * delayedInit then points HTTP at APIConstantUtil's API host with the gateway key header, and
 * enables the SDK's web, NFC, image, statistics and APM modules. It also starts JPush and fills
 * Finals with device and version facts. MaiaHelper's two flags record each phase, and the push
 * alias is bound or cleared through setAlias and deleteAlias.
 */
package longfor.xiaotian.jpushactivity.common;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.share.model.PlatformNames;
import com.calsalia.app.maia.share.util.ShareUtils;

import cn.jpush.android.api.JPushInterface;
import longfor.xiaotian.jpushactivity.BuildConfig;
import longfor.xiaotian.jpushactivity.activities.JsBridgeActivityManager;
import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.beans.User;
import longfor.xiaotian.jpushactivity.tool.CommonUtil;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.PreferenceTool;
import longfor.xiaotian.jpushactivity.tool.SystemUtil;

/**
 * The app's Application. onCreate starts only what is needed before the privacy consent;
 * delayedInit (after the consent, from SplashActivity and ThirdLaunchActivity) starts the SDK's
 * modules, once.
 */
public class App extends Application {
    /**
     * The same sequence number goes with every alias and tag call; JPush returns it in its
     * callbacks to match results to requests.
     */
    private static final int JPUSH_SEQUENCE = 1;
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getInstance returns null until this line runs, and Constants.LOG_FILE
        // reads it when that class loads.
        instance = this;
        PreferenceTool.init(this);
        Finals.APP_ID_WECHAT = ShareUtils.getMetaData(this, PlatformNames.PLAT_FORMS.WEIXIN.getAppId());
        Maia.getInstance().init(this, BuildConfig.DEBUG);
        MaiaHelper.isInit = true;
        JsBridgeActivityManager.getInstance().init(this);
    }

    /**
     * 延迟初始化：用户同意隐私协议后调用，只执行一次
     */
    public void delayedInit() {
        if (MaiaHelper.isDelayedInit) {
            return;
        }
        LogUtils.d("delayedInit");
        HttpConfig httpConfig = HttpConfig.create();
        // The trailing slash turns the API host into a base URL that relative request paths
        // resolve under, so a host ending in "/api" becomes ".../api/".
        httpConfig.baseUrl = APIConstantUtil.getApiHost() + "/";
        httpConfig.headerParams = new ArrayMap<>();
        httpConfig.headerParams.put("X-Gaia-Api-Key", APIConstantUtil.getGateWayKey());
        httpConfig.loggerEnable = BuildConfig.DEBUG;

        WebKitConfig webKitConfig = WebKitConfig.create();
        // the X5 core is downloaded at run time; pages use the system WebView
        webKitConfig.enableX5 = false;

        Maia.getInstance()
                .enableHttp(httpConfig)
                .enableWebKit(webKitConfig)
                .enableNFC()
                .enableImage(ImageConfig.create())
                .enableStatistics()
                .enableAPM();
        WebViewHelper.get().registerGlobalJSBridgeConfig();

        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);

        Finals.IMEI = SystemUtil.getIMEI(this);
        Finals.LOCAL_APP_VERSION = CommonUtil.getLoaclAppVersion(this);
        Finals.NETWORK_STATE = CommonUtil.getNetworkState(this);
        // The flag is raised only after every module is enabled and Finals is filled. MaiaHelper's
        // statistics and update check stay off until this point. If a call above throws, the flag
        // stays false and the next delayedInit starts over.
        MaiaHelper.isDelayedInit = true;

        // A user still logged in from an earlier run gets the push alias, tags and APM account
        // here, since this is where JPush and APM come up.
        if (LoginParser.get().isLogin()) {
            setAlias();
            MaiaHelper.setAPMUserAccount(LoginParser.get().getUser());
        }
    }

    /**
     * 极光推送：以用户编码为别名，项目、角色、门店为标签
     */
    public void setAlias() {
        User user = LoginParser.get().getUser();
        // Without a user there is nothing to bind, so no null alias is sent.
        if (user == null) {
            return;
        }
        JPushInterface.setAlias(this, JPUSH_SEQUENCE, user.getUserCode());
        JPushInterface.setTags(this, JPUSH_SEQUENCE, LoginParser.get().getJPushTags());
    }

    public void deleteAlias() {
        // Clears the alias and the tags with the same sequence number used to set them.
        JPushInterface.deleteAlias(this, JPUSH_SEQUENCE);
        JPushInterface.cleanTags(this, JPUSH_SEQUENCE);
    }
}
