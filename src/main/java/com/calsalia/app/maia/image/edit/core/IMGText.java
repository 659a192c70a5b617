/*
 * A plain mutable holder with no checks on its values; IMGView.addStickerText ignores one whose
 * text is null or empty.
 */
package com.calsalia.app.maia.image.edit.core;

/**
 * 文字贴纸的内容：文字、文字颜色、背景颜色，selected 为 true 时文字带背景.
 */
public class IMGText {

    /**
     * The only field that decides whether IMGView adds a sticker at all.
     */
    private String text;
    private int textColor;
    private int drawableColor;
    private boolean selected;

    public IMGText(String text, int textColor, int drawableColor, boolean selected) {
        this.text = text;
        this.textColor = textColor;
        this.drawableColor = drawableColor;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getDrawableColor() {
        return drawableColor;
    }

    public void setDrawableColor(int drawableColor) {
        this.drawableColor = drawableColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
