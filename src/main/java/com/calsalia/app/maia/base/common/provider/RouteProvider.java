/*
 * Wraps ARouter behind a lazily created singleton. init() must run first: it stores the
 * Application, turns on ARouter logging and debug mode when debug is set, and then starts ARouter.
 * The other methods pass through to ARouter for field injection and for looking up services by
 * class or by route path.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由提供者 ARouter
 */
public class RouteProvider {
    private Application app;

    private RouteProvider() {
    }

    private static final class InstanceHolder {
        /**
         * The holder class is loaded on the first call to getInstance, which creates the single
         * instance lazily and thread-safely.
         */
        private static final RouteProvider INSTANCE = new RouteProvider();
    }

    public final static RouteProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Application application, boolean isDebug) {
        this.app = application;
        if (isDebug) {           // 这两行必须写在init之前，否则这些配置在init过程中将无效
            ARouter.openLog();     // 打印日志
            ARouter.openDebug();   // 开启调试模式(如果在InstantRun模式下运行，必须开启调试模式！线上版本需要关闭,否则有安全风险)
        }

        ARouter.init(app); // 尽可能早，推荐在Application中初始化
    }

    public void inject(Object thiz) {
        ARouter.getInstance().inject(thiz);

    }

    public <T> T getService(Class<T> cls) {
        return ARouter.getInstance().navigation(cls);
    }

    public <T> T getService(String routePath) {
        // The result is cast without checking, so a wrong T fails with ClassCastException only
        // where the caller uses the result.
        return (T) ARouter.getInstance().build(routePath).navigation();
    }

    public <T> T getApp() {
        // Returns null until init has run; the cast to T is unchecked.
        return (T) this.app;
    }
}
