// Stand-in for the NetworkBench APM agent (not served for this host): WebView JS monitoring settings that do nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public final class NBSWebChromeClient {
    public static int progressControl;

    private NBSWebChromeClient() {
    }

    public static void initJSMonitor(WebView webView, int time) {
    }
}
