/*
 * Public-field description of a bottom web button, whose callback receives a bean of this same
 * type and an index.
 */
package com.calsalia.app.maia.base.entity;

public class WebBottomButtonBean {
    public String title;
    public String image;
    public String js;
    public String bundle;
    public String currentUrl;
    public String action;
    public OnPlatformButtonClickListener<WebBottomButtonBean> callback;
    public boolean isFloat;
}
