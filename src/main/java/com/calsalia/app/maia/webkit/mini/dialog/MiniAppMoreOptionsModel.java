/*
 * Carries what the options sheet shows: the page kind, the header name and icon, and the
 * page-supplied option list. The page kind picks the reload entry's title and the index it
 * reports. Plain setters fill it before it is handed to the fragment.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.webkit.type.WebkitType;

import java.util.ArrayList;
import java.util.List;

public class MiniAppMoreOptionsModel {

    private WebkitType webkitType;
    private String miniAppName; // 展示小程序名字
    private String miniAppIcon; // 展示小程序图标
    private List<MoreOptionsItemModel> options;

    public void setWebkitType(WebkitType webkitType) {
        this.webkitType = webkitType;
    }

    public WebkitType getWebkitType() {
        return webkitType;
    }

    public String getMiniAppName() {
        return miniAppName;
    }

    public void setMiniAppName(String miniAppName) {
        this.miniAppName = miniAppName;
    }

    public String getMiniAppIcon() {
        return miniAppIcon;
    }

    public void setMiniAppIcon(String miniAppIcon) {
        this.miniAppIcon = miniAppIcon;
    }

    public List<MoreOptionsItemModel> getOptions() {
        // Created on first read, so callers never get null and an unset list shows as empty; later
        // calls return that same instance, so changes made to it are kept.
        if (options == null) {
            options = new ArrayList<>();
        }
        return options;
    }

    public void setOptions(List<MoreOptionsItemModel> options) {
        this.options = options;
    }

}
