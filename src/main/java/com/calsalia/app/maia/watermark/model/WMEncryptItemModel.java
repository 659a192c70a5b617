/*
 * A serializable, mutable pair of a view id and the text tied to that view, collected into
 * WMEncryptModel page lists.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;

public class WMEncryptItemModel implements Serializable {

    private String viewId;
    private String viewText;

    public WMEncryptItemModel(String viewId, String viewText) {
        this.viewId = viewId;
        this.viewText = viewText;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }
}
