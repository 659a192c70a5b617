/*
 * Callback interface through which a preview view reports a tap, its view and coordinates.
 */
package com.calsalia.app.maia.image.preview.view;

import android.view.View;

/**
 * 监听图片点击事件接口
 */

public interface IMGPreviewViewTapListener {
    void onViewTap(View view, float x, float y);
}
