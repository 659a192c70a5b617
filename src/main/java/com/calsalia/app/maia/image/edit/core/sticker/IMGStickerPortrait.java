/*
 * The operations every sticker offers; its Callback, which IMGView implements, is told when a
 * sticker is shown or dismissed and decides whether it is removed.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * 贴纸：显示（选中）、隐藏、移除，绘制到画布，以及可移动的最大范围.
 */
public interface IMGStickerPortrait {

    boolean show();

    boolean remove();

    boolean dismiss();

    boolean isShowing();

    RectF getFrame();

    /**
     * IMGView calls this on a canvas already moved by the sticker's position and transform, both
     * for unselected stickers on screen and when baking and saving.
     */
    void onSticker(Canvas canvas);

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void onStickerStrokeDismiss();

    void onStickerStrokeShowing();

    void setMaxFrame(RectF maxFrame);

    RectF getMaxFrame();

    /**
     * 贴纸的管理者（承载贴纸的 IMGView）.
     */
    interface Callback {

        <V extends View & IMGSticker> void onDismiss(V stickerView);

        <V extends View & IMGSticker> void onShowing(V stickerView);

        <V extends View & IMGSticker> boolean onRemove(V stickerView);
    }
}
