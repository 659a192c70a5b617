/*
 * Callback interface through which a preview view reports drag coordinates.
 */
package com.calsalia.app.maia.image.preview.view;

/**
 * 监听图片拖动接口
 */

public interface IMGPreviewViewDragListener {
    void onDrag(float x, float y);
}
