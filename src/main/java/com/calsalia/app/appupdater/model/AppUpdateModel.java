/*
 * Holds a parsed update-check response: a numeric code, a message and the nested update data, each
 * exposed read-only through a getter.
 */
package com.calsalia.app.appupdater.model;

import java.io.Serializable;

public class AppUpdateModel implements Serializable {
    private int code;
    private String msg;
    private AppUpdateDataModel data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AppUpdateDataModel getData() {
        return data;
    }
}
