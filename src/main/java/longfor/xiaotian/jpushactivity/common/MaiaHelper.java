/*
 * Routes the app's calls into the Maia SDK's service registry (RouteProvider), guarded by two
 * flags that App sets: isInit after the core init and isDelayedInit after the modules. Statistics
 * and the update check return silently until isDelayedInit is true, so events tracked before that
 * are lost, not queued. The public service getters do no checks of their own and hand back the
 * registry's answer unchanged.
 */
package longfor.xiaotian.jpushactivity.common;

import com.calsalia.app.appupdater.MaiaAppUpdater;
import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;

import java.util.Map;

import longfor.xiaotian.jpushactivity.beans.User;
import longfor.xiaotian.jpushactivity.dialog.AppUpdaterDialog;

/**
 * The app's access to the Maia SDK: its services, statistics, the update check and the APM user.
 */
public class MaiaHelper {
    /** Maia.init ran (App.onCreate). */
    public static boolean isInit = false;
    /** The modules are enabled (App.delayedInit). */
    public static boolean isDelayedInit = false;

    public static JsBridgeService getJsBridgeService() {
        return RouteProvider.getInstance().getService(JsBridgeService.class);
    }

    public static NFCService getNFCService() {
        return RouteProvider.getInstance().getService(NFCService.class);
    }

    public static HttpService getHttpService() {
        return RouteProvider.getInstance().getService(HttpService.class);
    }

    /**
     * Does nothing when statistics are not up yet or the registry has no statistics service.
     */
    public static void statisticsTrack(String eventName) {
        StatisticsService service = getStatisticsService();
        if (service != null) {
            service.track(eventName);
        }
    }

    public static void statisticsTrack(String eventName, Map<String, Object> properties) {
        StatisticsService service = getStatisticsService();
        if (service != null) {
            service.track(eventName, properties);
        }
    }

    /** 检查更新，使用应用自己的弹窗样式 */
    public static void doAppUpdate() {
        // Before the modules are enabled the updater is never started, so an early call is simply
        // dropped.
        if (!isDelayedInit) {
            return;
        }
        MaiaAppUpdater.get()
                .setCustomStyleDialog(new AppUpdaterDialog())
                .startTask();
    }

    public static void setAPMUserAccount(User user) {
        APMService service = RouteProvider.getInstance().getService(APMService.class);
        // Needs both the service and the user. The account is the user code, the same value App
        // uses as the push alias.
        if (service != null && user != null) {
            service.setUserAccount(user.getUserCode());
        }
    }

    /** Statistics start with delayedInit; events before it are dropped. */
    private static StatisticsService getStatisticsService() {
        if (!isDelayedInit) {
            return null;
        }
        return RouteProvider.getInstance().getService(StatisticsService.class);
    }
}
