package com.calsalia.app.maia.webkit;

import android.app.Activity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;

/**
 * Implemented by a bridge handler that follows the life of the page it is registered on.
 */
public interface IRegisterListener {
    void onRegister(Activity act, IMaiaWebView iMaiaWebView);

    void onStart(Activity act, IMaiaWebView iMaiaWebView);

    void onStop(Activity act, IMaiaWebView iMaiaWebView);

    void onUnRegister(Activity act, IMaiaWebView iMaiaWebView);
}
