package com.calsalia.app.maia.webkit;

import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;

/**
 * The X5 kernel's chrome-client extension of a page (BridgeX5WebView); it keeps X5's own default
 * behaviour for every extended callback.
 */
public class X5WebChromeClientExtension extends ProxyWebChromeClientExtension {

    public X5WebChromeClientExtension(FragmentActivity activity) {
        super();
    }
}
