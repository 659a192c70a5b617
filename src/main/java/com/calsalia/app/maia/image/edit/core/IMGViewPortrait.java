/*
 * Contract for a view whose scale can be read and changed.
 */
package com.calsalia.app.maia.image.edit.core;

/**
 * 可缩放的视图.
 */
public interface IMGViewPortrait {

    float getScale();

    void setScale(float scale);

    void addScale(float scale);
}
