/*
 * Exposes two entry points, log and invoke, to mini-app script running in QuickJS. invoke parses
 * the bridge URL into a Message on a lazily created single-thread executor. It then polls every
 * 200 ms until the top activity is a resumed BaseJsBridgeActivity holding a resumed
 * JsBridgeFragment. It copies the QuickJS handlers from that fragment's web view, calls the
 * handler keyed by the URI host, and records a MiniAppStatistics bridge event. Because there is
 * one worker thread, bridge calls are handled one at a time in the order they arrive.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 小程序JsObject
 */

public class MiniAppJsObject {

    /**
     * Created on first use by getExecutorService. With a single thread, a call that is still
     * waiting for the page holds back every later invoke until it finishes.
     */
    private ExecutorService mExecutorService;

    /**
     * 小程序端打印函数
     * 注意： 方法名不能被混淆
     *
     * @param content 内容
     */
    @JavascriptInterface
    public void log(String content) {
        // Writes the content to logcat at info level under a fixed tag, and nothing is returned to
        // the script.
        Log.i("lifecycle.log", content);
    }

    /**
     * 小程序端调用JsBridge，等待前台页面就绪后分发给对应的处理器
     * 注意： 方法名不能被混淆
     *
     * @param url 内容
     */
    @JavascriptInterface
    public void invoke(String url) {

        // The work runs on the executor so the script's call returns at once and the 200 ms sleeps
        // below never run on the caller's thread.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // An empty or null url is dropped before any parsing or waiting.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                Uri uri1 = null;
                try {
                    uri1 = Uri.parse(url);
                    // The source tag ends up only in uri1 and the query map built from it, while
                    // msg.setUrl below keeps the untagged url.
                    uri1 = uri1.buildUpon().appendQueryParameter(MiniAppStatistics.CALL_JS_BRIDGE_SOURCE, MiniAppStatistics.CALL_JS_BRIDGE_FROM_QUICKJS).build();
                } catch (Exception e) {

                }
                if (null == uri1) {
                    return;
                }

                LogUtils.d("quickjs invoke: " + url);

                Message msg = new Message();
                if (!TextUtils.isEmpty(url)) {
                    msg.setUrl(url);
                    // The ID is the raw url followed by the current time in milliseconds, so two
                    // identical calls in the same millisecond share an ID.
                    msg.setMessageID(url + System.currentTimeMillis());
                }
                if (!TextUtils.isEmpty(uri1.getScheme()) && uri1.getScheme() != null) {
                    msg.setProtocol(uri1.getScheme());
                }
                if (!TextUtils.isEmpty(uri1.getHost()) && uri1.getHost() != null)
                    msg.setHost(uri1.getHost());
                if (!TextUtils.isEmpty(uri1.getPath()) && uri1.getPath() != null)
                    msg.setPath(uri1.getPath());
                if (!TextUtils.isEmpty(uri1.getFragment()) && uri1.getFragment() != null)
                    msg.setFragment(uri1.getFragment());
                msg.setInvokeFromQuickJs(true);

                Map<String, Object> map = new HashMap<>();
                Set<String> queryNames = uri1.getQueryParameterNames();
                for (String name : queryNames) {
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    map.put(name, uri1.getQueryParameter(name));
                }
                msg.setQueryMap(map);

                JsBridgeFragment fragment = null;
                // The only way out of this loop is the break once a resumed activity and a resumed
                // JsBridgeFragment are found; every other state sleeps 200 ms and retries, so
                // fragment is non-null after the loop.
                while (true) {
                    Activity activity = TopActivityProvider.getInstance().getTopActivity();
                    if (activity instanceof BaseJsBridgeActivity) {

                        BaseJsBridgeActivity jsBridgeActivity = (BaseJsBridgeActivity) activity;
                        if (jsBridgeActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        List<Fragment> fragments = jsBridgeActivity.getSupportFragmentManager().getFragments();
                        if (fragments.isEmpty()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // The first JsBridgeFragment in the manager's list is used, and other
                        // fragments are ignored.
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment ft = fragments.get(i);
                            if (ft instanceof JsBridgeFragment) {
                                fragment = (JsBridgeFragment) ft;
                                break;
                            }
                        }
                        if (fragment == null) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (fragment.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        break;

                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // Handlers are copied from whichever web view type the provider detects. The
                // lookup key is the URI host, so a host with no registered handler is dropped
                // without error but still reaches the statistics call.
                Map<String, IBridgehandler> handlerMap = new HashMap<>();
                if (null != fragment) {
                    MaiaWebViewProvider.getInstance().detect(fragment.getWebView(), new MaiaWebViewProvider.DetectInterceptAdapter() {

                        @Override
                        public void onDetect(BridgeWebView webView) {
                            handlerMap.putAll(webView.getQuickJsHandlers());
                        }

                        @Override
                        public void onDetect(BridgeX5WebView bridgeX5WebView) {
                            handlerMap.putAll(bridgeX5WebView.getQuickJsHandlers());
                        }
                    });

                    IBridgehandler handler = handlerMap.get(uri1.getHost());
                    if (null != handler) {
                        handler.handler(msg);
                    }
                    // Records the bridge call with source "2" along with the fragment's app key,
                    // web type, start source and url.
                    MiniAppStatistics.miniAppJSBridge(fragment.getAppkey(), fragment.getWebType(), MiniAppStatistics.CALL_JS_BRIDGE_FROM_QUICKJS, fragment.getStartSource(), fragment.getUrl());
                }
            }
        });
    }

    /**
     * Not synchronized. The first call creates the executor and every later call reuses it.
     */
    public ExecutorService getExecutorService() {
        if (null == mExecutorService) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }
}
