/*
 * Contract for a web view client. It is initialised with the web view, host activity and fragment,
 * progress and fast-app callbacks, and feature flags, and release is provided as its teardown
 * call.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public interface IMaiaWebViewClient {
    /**
     * Interface constants are implicitly public static final, so every implementation shares this
     * script file name.
     */
    String INJECT_JS_NAME_LOGIN = "maia_inject_js_name_login.js";

    void init(IMaiaWebView webview, FragmentActivity activity, Fragment fragment, IPageProgress callback,
              IFastAppCallback fastAppCallback, boolean isMachine, boolean enableOpenAppScheme, boolean enableErrorMonitor, boolean isLogin);

    boolean onReloadByNewIntent(Intent intent);

    void release();

}
