/*
 * Public mutable fields, so IMGView's animator can copy each interpolated value into the live
 * homing with set instead of replacing it.
 */
package com.calsalia.app.maia.image.edit.core.homing;

/**
 * 图片的显示位置：先缩放 scale、再旋转 rotate（度），最后平移到 (x, y).
 */
public class IMGHoming {

    public float x;
    public float y;
    public float scale;
    public float rotate;

    public IMGHoming(float x, float y, float scale, float rotate) {
        set(x, y, scale, rotate);
    }

    public void set(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }
}
