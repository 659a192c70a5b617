/*
 * Plain mutable holder with a getter and setter per field and no logic of its own. Every String
 * field starts null and the count starts at 0 until a caller sets them, so readers must allow for
 * missing values.
 */
package com.calsalia.app.maia.base.entity;

/**
 * A page kept as a float window: its id, title, icon, URL and type, and the stack (route name)
 * it lives in. Saved as JSON by JsBridgeStackManager.
 */
public class WebFloatBean {

    /**
     * Nothing here checks this id for null or uniqueness; any value set is stored as given.
     */
    private String floatWindowId;
    private String title;
    private String imageUrl;
    private String url;
    private String type;
    /**
     * Route name of the stack this window belongs to; null until set.
     */
    private String stackName;
    /**
     * A plain int set by callers, 0 until then, with no range check.
     */
    private int currentStackActivitySize;

    public String getFloatWindowId() {
        return floatWindowId;
    }

    public void setFloatWindowId(String floatWindowId) {
        this.floatWindowId = floatWindowId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public int getCurrentStackActivitySize() {
        return currentStackActivitySize;
    }

    public void setCurrentStackActivitySize(int currentStackActivitySize) {
        this.currentStackActivitySize = currentStackActivitySize;
    }
}
