/*
 * Sorts webkit URLs into four kinds, each with a label. Both typeOfUrl overloads hand the String
 * or Uri to BridgeLocalOfflineModel.parse.
 */
package com.calsalia.app.maia.webkit.type;

import android.net.Uri;

import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;

/**
 * Webkit Url 类型
 */
public enum UrlType {
    OTHER("其它"),
    FAST_APP("快应用"),
    MINI_APP("小程序"),
    MINI_APP_JS("小程序公共JS");

    private String name;

    UrlType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static UrlType typeOfUrl(String url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        // If the offline model cannot parse the URL (a null result), the type falls back to OTHER;
        // otherwise the parsed model decides.
        if (model == null) {
            return OTHER;
        } else {
            return model.getUrlType();
        }
    }

    public static UrlType typeOfUrl(Uri url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model == null) {
            return OTHER;
        } else {
            return model.getUrlType();
        }
    }

}
