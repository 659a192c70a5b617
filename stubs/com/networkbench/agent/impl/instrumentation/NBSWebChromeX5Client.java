// Stand-in for the NetworkBench APM agent (not served for this host): X5 WebView JS monitoring hooks that do nothing.
package com.networkbench.agent.impl.instrumentation;

import com.tencent.smtt.sdk.WebView;

public final class NBSWebChromeX5Client {
    private NBSWebChromeX5Client() {
    }

    public static void addWebViewBridge(WebView webView) {
    }

    public static void initJSMonitorX5(WebView webView, int time) {
    }
}
