/*
 * Pairs one Matisse picker Item with two flags for the preview screen, isSelect and hasFloat. The
 * two-argument constructor leaves hasFloat false, and the three-argument one sets all three
 * fields.
 */
package com.calsalia.app.maia.image.preview.model;

import com.zhihu.matisse.internal.entity.Item;

public class ImagePreviewModel {
    private boolean isSelect;
    private boolean hasFloat;
    private Item item;

    public boolean isHasFloat() {
        return hasFloat;
    }

    public void setHasFloat(boolean hasFloat) {
        this.hasFloat = hasFloat;
    }

    public ImagePreviewModel(boolean isSelect, Item item, boolean hasFloat) {
        this.isSelect = isSelect;
        this.item = item;
        this.hasFloat = hasFloat;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public ImagePreviewModel(boolean isSelect, Item item) {
        this.isSelect = isSelect;
        this.item = item;
    }
}
