/*
 * Routes an IMaiaWebView to the listener callback that matches its concrete class, BridgeWebView
 * or BridgeX5WebView, so callers can run engine-specific code without casting. The provider keeps
 * no state, and its single instance is created when the holder class is first used. The
 * intercepting variant runs that same dispatch between before and after hooks. The adapter gives
 * empty bodies for all four callbacks, so a caller overrides only the ones it needs.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;

public class MaiaWebViewProvider {

    private MaiaWebViewProvider() {
    }

    public static class InstanceHolder {
        private static MaiaWebViewProvider INSTANCE = new MaiaWebViewProvider();
    }

    public static MaiaWebViewProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Nothing happens if the listener is null or the view is neither bridge type; a null view
     * fails both instanceof checks and is ignored.
     */
    public void detect(IMaiaWebView mWebView,DetectListener detectListener) {
        if (detectListener != null) {
            if (mWebView instanceof BridgeWebView) {
                detectListener.onDetect((BridgeWebView) mWebView);
            } else if (mWebView instanceof BridgeX5WebView) {
                detectListener.onDetect((BridgeX5WebView) mWebView);
            }
        }
    }

    /**
     * before and after run on every call with a non-null listener, even when the view matches
     * neither type and no onDetect fires; both receive the view uncast, and it may be null.
     */
    public void detect(IMaiaWebView mWebView,DetectInterceptListener detectListener) {
        if (detectListener != null) {
            detectListener.before(mWebView);
            if (mWebView instanceof BridgeWebView) {
                detectListener.onDetect((BridgeWebView) mWebView);
            } else if (mWebView instanceof BridgeX5WebView) {
                detectListener.onDetect((BridgeX5WebView) mWebView);
            }
            detectListener.after(mWebView);
        }
    }

    public interface DetectListener {
        //选择X5浏览器
        void onDetect(BridgeX5WebView mWebView);

        //选择Android 自带浏览器
        void onDetect(BridgeWebView mWebView);
    }

    public interface DetectInterceptListener extends DetectListener {
        //选择浏览器前拦截
        void before(IMaiaWebView mWebView);

        //选择浏览器后拦截
        void after(IMaiaWebView mWebView);
    }

    public static abstract class DetectInterceptAdapter implements DetectInterceptListener {

        @Override
        public void before(IMaiaWebView mWebView) {

        }

        @Override
        public void after(IMaiaWebView mWebView) {

        }

        @Override
        public void onDetect(BridgeX5WebView mWebView) {

        }

        @Override
        public void onDetect(BridgeWebView mWebView) {

        }
    }
}
