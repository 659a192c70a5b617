/*
 * Immutable row model for one channel button in the share dialog. ShareDialog.getData builds one
 * per channel code, and a click passes its type and scene to shareAction.
 */
package com.calsalia.app.maia.share.model;

public class ShareItem {

    private int iconRes;
    private String name;
    private int type;
    private int scene;

    public ShareItem(int iconRes, String name, int type, int scene) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
        this.scene = scene;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getScene() {
        return scene;
    }
}
