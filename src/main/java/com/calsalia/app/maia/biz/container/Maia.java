/*
 * A process-wide singleton that sets up the app's optional components at startup. init stores the
 * Application and debug flag, then starts global config, the service router and logging. Each
 * enable method looks up a service interface through RouteProvider and passes it the Application
 * and its settings. When the Application is unset or no implementation is found, it logs an error
 * instead of throwing. init and every enable method return the same instance so calls can be
 * chained, and init must run first because those methods read the fields it sets.
 */
package com.calsalia.app.maia.biz.container;

import android.app.Application;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.biz.service.ConfigService;
import com.calsalia.app.maia.base.biz.service.DRouterService;
import com.calsalia.app.maia.base.biz.service.DaoService;
import com.calsalia.app.maia.base.biz.service.DebugKitService;
import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.biz.service.FaceProService;
import com.calsalia.app.maia.base.biz.service.IFlyService;
import com.calsalia.app.maia.base.biz.service.IPushService;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.biz.service.LogrService;
import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.base.config.APMConfig;
import com.calsalia.app.maia.base.config.FaceProConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.core.ApiServiceFactory;
import com.calsalia.app.maia.network.biz.core.HttpManager;

/** 对接组件的总入口 */
public class Maia {

  /**
   * Set only by init. It picks the DevOpenHelper or OpenHelper database class, and is passed to
   * RouteProvider, LogUtils, the WebKit config and the push service's debug mode.
   */
  private boolean isDebug;
  /**
   * Stays null until init runs; the methods that check it log an "app==null" error and return
   * without doing anything.
   */
  private Application app;

  /**
   * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
   * initialization ensures only one instance is created even across threads.
   */
  private static final class InstanceHolder {
    private final static Maia INSTANCE = new Maia();
  }

  /**
   * Private so the only instance is the one held by InstanceHolder.
   */
  private Maia() {
  }

  public static Maia getInstance() {
    return InstanceHolder.INSTANCE;
  }

  // 1、初始化
  public Maia init(Application application, boolean isDebug) {
    // Both fields are assigned before enableBasic runs, because it reads them to set up the router
    // and logging.
    this.app = application;
    this.isDebug = isDebug;
    return enableBasic();
  }

  // 启动组件的基础组件
  private Maia enableBasic() {
    // RouteProvider must be initialized here before any enable method calls getService on it.
    GlobalConfig.init(app);
    RouteProvider.getInstance().init(app, isDebug);
    LogUtils.initialize(isDebug);
    return this;
  }

  // 2、启用网络组件
  public Maia enableHttp(HttpConfig builder) {
    // Common parameters are merged into the header map first so the ApiService built next already
    // carries them.
    appendCommonParams(builder);

    // If the factory returns null, HttpManager is left without an ApiService and only an error is
    // logged, so later HTTP calls depend on that manager's own handling.
    ApiService apiService = ApiServiceFactory.getDefaultApiService(app, builder);
    if (apiService != null) {
      HttpManager.getInstance().init(app, apiService);
    } else {
      LogUtils.e("enableHttp|fails|ApiService==null");
    }
    return this;
  }

  // 3、启用WebKit组件
  public Maia enableWebKit(WebKitConfig builder) {
    if (app == null) {
      LogUtils.e("enableWebKit|fails|app==null");
      return this;
    }

    JsBridgeService service = RouteProvider.getInstance()
        .getService(JsBridgeService.class);
    if (service != null) {
      // The container's debug flag replaces whatever isDebug the caller put on the builder before
      // it is handed over.
      builder.isDebug = isDebug;
      service.initWebkit(builder, app);
      // X5 is enabled only after initWebkit, and only when the builder asks for it.
      if (builder.enableX5) {
        service.enableX5(app);
      }
    } else {
      LogUtils.e("enableWebKit|fails|JsBridgeService==null");
    }
    return this;
  }


  // 4、启用数据组件DB
  public Maia enableDB(String dbName) {
    if (app == null) {
      LogUtils.e("enableDB|fails|app==null");
      return this;
    }
    // Database setup is reflective and reads manifest meta-data; see doEnableDB.
    doEnableDB(app, dbName);
    return this;
  }


  // 5、启用NFC组件
  public Maia enableNFC() {
    if (app == null) {
      LogUtils.e("enableNFC|fails|app==null");
      return this;
    }
    NFCService service = RouteProvider.getInstance()
        .getService(NFCService.class);
    if (service != null) {
      service.initNFC(app);
    } else {
      LogUtils.e("enableNFC|fails|NFCService==null");
    }
    return this;
  }

  // 6、启用水印组件
  public Maia enableWaterMark(WaterMarkConfig builder) {
    if (app == null) {
      LogUtils.e("enableWaterMark|fails|app==null");
      return this;
    }
    WaterMarkService service = RouteProvider.getInstance()
        .getService(WaterMarkService.class);
    if (service != null) {
      service.initWaterMark(app, builder);
    } else {
      LogUtils.e("enableWaterMark|fails|WaterMarkService==null");
    }
    return this;
  }


  // 7、启用Dxc组件
  public Maia enableDxc() {
    if (app == null) {
      LogUtils.e("enableDxc|fails|app==null");
      return this;
    }
    DxcService service = RouteProvider.getInstance()
        .getService(DxcService.class);
    if (service != null) {
      service.initDxc(app);
    } else {
      LogUtils.e("enableDxc|fails|DxcService==null");
    }
    return this;
  }


  // 启用图片加载组件
  public Maia enableImage(ImageConfig config) {
    // The debug log is written before the app check, so it appears even when setup then fails.
    LogUtils.d("enableImage");
    if (app == null) {
      LogUtils.e("enableImage|fails|app==null");
      return this;
    }
    ImageService imageService = RouteProvider.getInstance().getService(ImageService.class);
    if (imageService != null) {
      imageService.initImage(app, config);
    } else {
      LogUtils.e("enableImage|fails|imageService==null");
    }
    return this;
  }

  // 8、启用DRouter组件
  public Maia enableDRouter() {
    LogUtils.d("enableDRouter");
    if (app == null) {
      LogUtils.e("enableDRouter|fails|app==null");
      return this;
    }
    // This variant calls initDRouter with only the Application; the two overloads below add a sync
    // callback.
    DRouterService dRouterService = RouteProvider.getInstance().getService(DRouterService.class);
    if (dRouterService != null) {
      dRouterService.initDRouter(app);
    } else {
      LogUtils.e("enableDRouter|fails|dRouterService==null");
    }
    return this;
  }

  // 9、启用DRouter组件（自定义全量同步系接口）
  public Maia enableDRouter(String dRouterContractNo, DRouterService.SyncDataCallback syncDataCallback) {
    LogUtils.d("enableDRouter");
    if (app == null) {
      LogUtils.e("enableDRouter|fails|app==null");
      return this;
    }
    DRouterService dRouterService = RouteProvider.getInstance().getService(DRouterService.class);
    if (dRouterService != null) {
      // Contract-number overload: the string and callback are passed through unchanged, with no
      // checks here.
      dRouterService.initDRouter(app,dRouterContractNo,syncDataCallback);
    } else {
      LogUtils.e("enableDRouter|fails|dRouterService==null");
    }
    return this;
  }

  // 10、启用DRouter组件（自定义全量同步系接口）
  public Maia enableDRouter(int day, DRouterService.SyncDataCallback syncDataCallback) {
    LogUtils.d("enableDRouter");
    if (app == null) {
      LogUtils.e("enableDRouter|fails|app==null");
      return this;
    }
    DRouterService dRouterService = RouteProvider.getInstance().getService(DRouterService.class);
    if (dRouterService != null) {
      // Day-count overload: the int is passed through as given; this method applies no range check
      // to it.
      dRouterService.initDRouter(app,day,syncDataCallback);
    } else {
      LogUtils.e("enableDRouter|fails|dRouterService==null");
    }
    return this;
  }

  // 11、启用自定义配置的统计组件
  public Maia enableStatistics(StatisticsConfig config) {
    LogUtils.d("enableStatistics");
    if (app == null) {
      LogUtils.e("enableStatistics|fails|app==null");
      return this;
    }
    StatisticsService statisticsService = RouteProvider.getInstance().getService(StatisticsService.class);
    if (statisticsService != null) {
      statisticsService.initStat(app,config);
    } else {
      LogUtils.e("enableStatistics|fails|statisticsService==null");
    }
    return this;
  }

  // 12、启用统计组件
  public Maia enableStatistics() {
    // Convenience form that runs the configurable overload with a default config from
    // StatisticsConfig.create().
    return enableStatistics(StatisticsConfig.create());
  }

  // 13、启用推送组件
  public Maia enablePush() {
    LogUtils.d("enablePush");
    IPushService iPushService = RouteProvider.getInstance().getService(IPushService.class);
    if(iPushService != null){
      // The debug mode is set before init so the push service already knows it while initializing.
      iPushService.setDebugMode(isDebug);
      iPushService.init(app);
    }else {
      LogUtils.e("enablePush|fails|pushService==null|消息推送组件为扩展组件，请单独依赖");
    }
    return this;
  }

  // 14、 启用性能检测组件
  public Maia enableAPM() {
    LogUtils.d("enableAPM");
    APMService apmService = RouteProvider.getInstance().getService(APMService.class);
    if(apmService != null){
      // initAPM takes no Application, so this method does not read app at all.
      apmService.initAPM();
    }else {
      LogUtils.e("enableAPM|fails|apmService==null");
    }
    return this;
  }

  // 15、 启用自定义性能检测组件
  public Maia enableAPM(APMConfig config) {
    LogUtils.d("enableAPM");
    APMService apmService = RouteProvider.getInstance().getService(APMService.class);
    if(apmService != null){
      // Same lookup as the no-argument form, but the caller's APMConfig is handed to the service.
      apmService.initAPM(config);
    }else {
      LogUtils.e("enableAPM|fails|apmService==null");
    }
    return this;
  }

  // 16、 启用调试组件
  public Maia enableDebugKit(Boolean isDebug) {
    LogUtils.d("enableDebugKit");
    if (app == null) {
      LogUtils.e("enableDebugKit|fails|app==null");
      return this;
    }
    // This parameter hides the isDebug field, so the caller's value decides, not the flag given to
    // init. A null Boolean would throw NullPointerException when unboxed here.
    if(!isDebug){
      LogUtils.v("enableDebugKit|fails|isDebug==false,不启动调试工具");
      return this;
    }
    DebugKitService debugKitService = RouteProvider.getInstance().getService(DebugKitService.class);
    if (debugKitService != null) {
      debugKitService.initDebugKit(app);
    } else {
      LogUtils.e("enableDebugKit|fails|debugKitService==null|调试组件为扩展组件，请单独依赖");
    }
    return this;
  }

  // 17、 启用配置组件
  public Maia enableConfig() {
    LogUtils.d("enableConfig");
    if (app == null) {
      LogUtils.e("enableConfig|fails|app==null");
      return this;
    }
    ConfigService config = RouteProvider.getInstance().getService(ConfigService.class);
    if (config != null) {
      // Only the Application is passed; the config service needs no further settings from this
      // container.
      config.initConfig(app);
    } else {
      LogUtils.e("enableConfig|fails|ConfigService==null");
    }
    return this;
  }

  // 讯飞语音
  public Maia enableIFlyAudio() {
    LogUtils.d("enableIFlyAudio");
    if (app == null) {
      LogUtils.e("enableIFlyAudio|fails|app==null");
      return this;
    }
    IFlyService audioService = RouteProvider.getInstance().getService(IFlyService.class);
    if (audioService != null) {
      audioService.enableIFlyAudio(app);
    } else {
      LogUtils.e("enableIFlyAudio|fails|AudioService==null");
    }
    return this;
  }

  // 全局日志组件
  public Maia enableLogr(boolean printLog) {
    LogUtils.d("enableLogr");
    if (app == null) {
      LogUtils.e("enableLogr|fails|app==null");
      return this;
    }
    LogrService logrService = RouteProvider.getInstance()
        .getService(LogrService.class);
    if (logrService != null) {
      logrService.initLogr(app);
      if (printLog) {
        // Log output is opened only after initLogr, and only when printLog is true.
        logrService.openLog();
      }
    } else {
      LogUtils.e("enableLogr|fails|LogrService==null");
    }
    return this;
  }

  /**
   * 人脸认证组件
   */
  public Maia enableFacePro(boolean isFacePro) {
    LogUtils.d("enableFacePro");
    if (app == null) {
      LogUtils.e("enableFacePro|fails|app==null");
      return this;
    }
    FaceProService faceProService = RouteProvider.getInstance().getService(FaceProService.class);
    if (faceProService != null) {
      // The boolean goes straight to the service; unlike most components, no Application is
      // passed.
      faceProService.initFacePro(isFacePro);
    } else {
      LogUtils.e("enableFacePro|fails|FaceProService==null");
    }
    return this;
  }

  /**
   * 人脸认证组件（可配置）
   */
  public Maia enableFacePro(FaceProConfig config) {
    LogUtils.d("enableFacePro");
    if (app == null) {
      LogUtils.e("enableFacePro|fails|app==null");
      return this;
    }
    FaceProService faceProService = RouteProvider.getInstance().getService(FaceProService.class);
    if (faceProService != null) {
      faceProService.initFacePro(config);
    } else {
      LogUtils.e("enableFacePro|fails|FaceProService==null");
    }
    return this;
  }


  // 注册初始化
  public void inject(Object context) {
    // Delegates to RouteProvider, which receives the object as given.
    RouteProvider.getInstance().inject(context);
  }

  //---------------------------------------- private--------------------------------------------------

  private void doEnableDB(Context context, String dbName) {
    try {
      LogUtils.d("initGreenDao start");
      // Reads a manifest meta-data entry that names the package of the generated DaoMaster
      // classes. Any exception from reading it, the cast or the class loading below is caught at
      // the end, so a bad setup only logs and the DAO layer stays uninitialized.
      String DaoPackage = (String) AppUtils
          .readMetaData(context, "MAIA_DATABASE_DAO_PACKAGE");
      // For a package "a.b.db" in debug mode this loads "a.b.db.DaoMaster$DevOpenHelper"; the "$"
      // is the binary name Class.forName needs for a nested class.
      Class openHelpClass = Class.forName(getOpenHelperClazzName(DaoPackage));
      Class daoMasterClass = Class.forName(DaoPackage + ".DaoMaster");
      // 获取DaoService
      DaoService daoService = RouteProvider.getInstance().getService(
          DaoService.class);
      // The helper and master classes are loaded before the service lookup, so a class-loading
      // failure skips the lookup entirely.
      if (daoService != null) {
        daoService.initDao(openHelpClass, daoMasterClass, context, dbName);
      } else {
        LogUtils.e("enableDB|fails|DaoService==null");
      }
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  private String getOpenHelperClazzName(String DaoPackage) {
    // For package "a.b.db", isDebug true gives "a.b.db.DaoMaster$DevOpenHelper" and false gives
    // "a.b.db.DaoMaster$OpenHelper".
    return DaoPackage + ".DaoMaster$" + (isDebug ? "DevOpenHelper" : "OpenHelper");
  }

  private void appendCommonParams(HttpConfig builder) {
    // A missing map is created here so putAll below cannot fail on null; a caller-supplied map is
    // kept and added to.
    if (builder.headerParams == null) {
      builder.headerParams = new ArrayMap<>();
    }
    // putAll overwrites keys the caller already set, so a common parameter wins over a caller
    // header with the same name.
    builder.headerParams.putAll(CommonUtils.commonParamsMap());
    LogUtils.d("公共参数|" + JsonUtils.toJson(builder.headerParams));
  }

}
