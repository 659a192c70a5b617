package com.calsalia.app.maia.base.entity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public interface IMaiaWebChromeClient {

    /**
     * 初始化 WebChromeClient
     *
     * @param webView             MaiaWebView
     * @param activity            Activity
     * @param url                 加载的url
     * @param progressCallback    由来自MaiaFragment的回调，Callback监听网页加载进度及处理标题
     * @param videoPlayingCallback 由来自MaiaFragment的回调，Callback监听视频播放状态
     */
    void init(IMaiaWebView webView, FragmentActivity activity, String url, IPageProgress progressCallback, VideoPlayCallback videoPlayingCallback);

    /**
     * The intent received by the Activity from a new startActivity().
     * The default behaviour is to loadUrl (to the page) of the original WebView.
     *
     * @param intent The new intent that was sent to the Activity.
     * @return Return true if the new intent was handled,
     * false to handle the intent with the default behaviour.
     */
    boolean onReloadByNewIntent(Intent intent);

    /**
     * 退出全屏播放状态(释放状态)
     */
    void exitFullScreenVideo();

    void setInputPager(boolean isInput);

    /**
     * Pairs with exitFullScreenVideo, which leaves that state.
     */
    boolean isFullScreenVideo();

    /**
     * Forwards an activity result as the standard requestCode, resultCode and data triple.
     */
    void onResult(int requestCode, int resultCode, Intent data);

}
