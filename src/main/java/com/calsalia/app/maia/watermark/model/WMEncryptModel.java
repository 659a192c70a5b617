/*
 * A serializable per-page record holding a page name and the list of WMEncryptItemModel entries
 * for that page.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面加密对象
 */
public class WMEncryptModel implements Serializable {

    /**
     * 页面名称
     */
    private String pageName;

    /**
     * 加密控件信息
     */
    private List<WMEncryptItemModel> pageContent;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public List<WMEncryptItemModel> getPageContent() {
        return pageContent;
    }

    public void setPageContent(List<WMEncryptItemModel> pageContent) {
        this.pageContent = pageContent;
    }

    /**
     * The list is created on the first add, so getPageContent returns null until add or set is
     * called; after setPageContent, adds go into the list that was passed in.
     */
    public void addPageContent(WMEncryptItemModel model){
        if(this.pageContent == null){
            this.pageContent = new ArrayList<>();
        }
        this.pageContent.add(model);
    }
}
