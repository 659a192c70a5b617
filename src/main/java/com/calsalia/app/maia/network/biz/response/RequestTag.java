/*
 * Holds the optional request label read from the request_tag header. empty() gives the no-tag
 * value, and isEmpty defers to StringUtils.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.util.StringUtils;

public class RequestTag {
    private String tag;

    private RequestTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEmpty() {
        return StringUtils.isEmpty(tag);
    }

    public static RequestTag create(String tag) {
        return new RequestTag(tag);
    }

    public static RequestTag empty() {
        return new RequestTag("");
    }
}
