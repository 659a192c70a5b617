package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.handler.TypeStatus;

import java.util.HashMap;

/**
 * Navigation and page actions that bridge calls forward to the hosting web page. lockBack(true)
 * keeps the back action from returning to the previous page. jsCallBack reports a status for the
 * given message back to the script.
 */
public interface INavigationListener {
    /**
     * 回退
     */
    void goBack();

    /**
     * 关闭当前webview页面
     */
    void close();

    /**
     * 刷新页面
     */
    void reLoad();

    /**
     * 跳转到内嵌H5
     * @param url 内嵌H5地址
     * @param title 内嵌H5标题
     * @param titleMode 标题栏模式
     * @param titleBarColor 标题栏背景色
     * @param titleTextColor 标题文字颜色
     * @param statusBarColor   状态栏颜色
     * @param indicatorColor 进度条颜色
     * @param hideNav 隐藏网页右上角菜单
     * @param lockBack 禁用返回上一页
     * @param hideIndicator 隐藏进度条
     * @param floatWindow 该页面是否支持悬浮
     * @param listenerId 监听的id
     * @param isFullScreen 是否全屏
     * @param uuid 临时参数
     * @param params 临时参数，key Value都为string类型
     */
    void jumpToWeb(String url, String title, int titleMode, int titleBarColor, int titleTextColor, int statusBarColor, int indicatorColor, boolean hideNav, boolean lockBack, boolean hideIndicator, boolean floatWindow, int listenerId, boolean isFullScreen, String uuid, HashMap<String, String> params);

    /**
     * 禁用返回上一页
     * @param lockBack 禁用的开关，true为禁用返回上页，false点击返回会执行上一页的逻辑
     */
    void lockBack(boolean lockBack);

    /**
     * 隐藏状态栏
     */
    void hideStatusBar();

    /**
     * 显示状态栏
     */
    void showStatusBar();

    /**
     * 显示进度条
     */
    void showIndicator();

    /**
     * 隐藏进度条
     */
    void hideIndicator();

    /**
     * 传递JS结果
     * @param result
     */
    void setJsResult(String result);

    /**
     * 回调JS操作结果
     */
    void jsCallBack(Message message, TypeStatus state);
}
