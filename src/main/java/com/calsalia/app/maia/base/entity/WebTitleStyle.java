/*
 * Plain holder for the look of a web title bar. It keeps the text, bar and status bar colors as
 * ints, drawable references for up to four title buttons and a top-right icon as strings, and a
 * light status bar flag. Every field is read and written through a plain getter and setter, with
 * no checks or conversion.
 */
package com.calsalia.app.maia.base.entity;

public class WebTitleStyle {
    /**
     * These int colors default to 0 until set, so an unset color cannot be told apart from an
     * explicit 0.
     */
    private int textColor;
    private int barColor;
    private int statusBarColor;
    /**
     * Button drawables are held as strings, not resource ids, and resolving them is left to
     * whoever reads this style.
     */
    private String titleFirstBtnDrawable;
    private String titleSecondBtnDrawable;
    private String titleThirdBtnDrawable;
    private String titleFourthBtnDrawable;
    private String titleBarRightDrawable;//自定义title右上方图标

    /**
     * Two named modes, kept apart from the boolean statusBarLightMode below.
     */
    public enum StatusBarMode {
        white, black
    }

    /**
     * Defaults to false when never set.
     */
    private boolean statusBarLightMode;


    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public String getTitleFirstBtnDrawable() {
        return titleFirstBtnDrawable;
    }

    public void setTitleFirstBtnDrawable(String titleFirstBtnDrawable) {
        this.titleFirstBtnDrawable = titleFirstBtnDrawable;
    }

    public String getTitleSecondBtnDrawable() {
        return titleSecondBtnDrawable;
    }

    public void setTitleSecondBtnDrawable(String titleSecondBtnDrawable) {
        this.titleSecondBtnDrawable = titleSecondBtnDrawable;
    }

    public String getTitleThirdBtnDrawable() {
        return titleThirdBtnDrawable;
    }

    public void setTitleThirdBtnDrawable(String titleThirdBtnDrawable) {
        this.titleThirdBtnDrawable = titleThirdBtnDrawable;
    }

    public String getTitleFourthBtnDrawable() {
        return titleFourthBtnDrawable;
    }

    public void setTitleFourthBtnDrawable(String titleFourthBtnDrawable) {
        this.titleFourthBtnDrawable = titleFourthBtnDrawable;
    }

    public String getTitleBarRightDrawable() {
        return titleBarRightDrawable;
    }

    public void setTitleBarRightDrawable(String titleBarRightDrawable) {
        this.titleBarRightDrawable = titleBarRightDrawable;
    }

    public boolean isStatusBarLightMode() {
        return statusBarLightMode;
    }

    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.statusBarLightMode = statusBarLightMode;
    }
}
