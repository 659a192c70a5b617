/*
 * Describes a native button shown around a WebView: its text, icon URL, action string, optional
 * JS, and a click listener. The string constants give the known action values, and the static
 * factories build the common back and close buttons.
 */
package com.calsalia.app.maia.base.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * webview native 按钮封装
 */
public class ButtonBean {

    /**
     * 返回
     */
    public static final String BACK = "back";
    /**
     * 关闭
     */
    public static final String CLOSE = "close";
    /**
     * Action value for a button that reloads the page, one of the values listed on
     * onBtnClickListener.
     */
    public static final String RELOAD = "reload";
    /**
     * 不可点击 同时 js --> null
     */
    public static final String FLOAT = "float";
    /**
     * 可点击
     */
    public static final String FLOAT_CLOSE = "float_close";
    /**
     * Action value used by newBackCloseButton.
     */
    public static final String BACKCLOSE = "backclose";
    /**
     * 左title
     */
    public static final String LEFTTITLE = "lefttitle";
    /**
     * js 自定义
     */
    public static final String JS = "js";


    /**
     * buttonbean.title   可不赋值
     * buttonbean.image   图标类型且图片必赋值
     * buttonbean.action  必赋值
     * buttonbean.js      动作action === js 必穿
     *
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    /**
     * 文字 按钮
     */
    private String title;
    /**
     * 图标 这类型是图片url 见 H5ButtonHelper 准备
     */
    private String image;
    /**
     * 动作
     */
    private String action;
    /**
     * js
     */
    private String js;
    /**
     * Listener the host sets, which gets the action and js strings on click. It stays null until
     * setOnBtnClickListener is called.
     */
    private onBtnClickListener onBtnClickListener;

    /**
     * Extra customisation string with no default, stored and returned unchanged.
     */
    private String customized;

    /**
     * The listener receives the button's action together with the js string, which matters when
     * the action is JS.
     */
    public interface onBtnClickListener {
        /**
         * 方法准备
         * BACK = "back"
         * CLOSE = "close"
         * RELOAD = "reload"
         * FLOAT = "float"
         * FLOAT_CLOSE = "float_close"
         * BACKCLOSE = "backclose"
         * LEFTTITLE = "lefttitle"
         * JS = "js"
         *
         * @param action back / close /reload
         * @param js     actionJs
         */
        void onClick(@Action String action, String js);
    }

    /**
     * Resource id for the back button, defaulting to 0 when never set.
     */
    private int backRes;

    public int getBackRes() {
        return backRes;
    }

    public void setBackRes(int backRes) {
        this.backRes = backRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    /**
     * The Action annotation has SOURCE retention and no members, so any string is accepted at
     * runtime without checking.
     */
    public void setAction(@Action String action) {
        this.action = action;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getCustomized() {
        return customized;
    }

    public void setCustomized(String customized) {
        this.customized = customized;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public onBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(onBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Leaves out customized, backRes and the listener, so two beans that print the same may still
     * differ in those fields.
     */
    @Override
    public String toString() {
        return "ButtonBean{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", action='" + action + '\'' +
                ", js='" + js + '\'' +
                '}';
    }

    /**
     * Sets only the title and action, leaving image, js and the listener null.
     */
    public static ButtonBean newBackButton() {
        ButtonBean backBtn = new ButtonBean();
        backBtn.setTitle("返回");
        backBtn.setAction(ButtonBean.BACK);
        return backBtn;
    }

    public static ButtonBean newCloseButton() {
        ButtonBean closeBtn = new ButtonBean();
        closeBtn.setTitle("关闭");
        closeBtn.setAction(ButtonBean.CLOSE);
        return closeBtn;
    }

    /**
     * Uses the same "返回" title as newBackButton but the BACKCLOSE action, so the two buttons look
     * alike and differ only in behaviour.
     */
    public static ButtonBean newBackCloseButton() {
        ButtonBean backCloseBtn = new ButtonBean();
        backCloseBtn.setTitle("返回");
        backCloseBtn.setAction(ButtonBean.BACKCLOSE);
        return backCloseBtn;
    }
}
