/*
 * Callback that reports a click on an item together with its index.
 */
package com.calsalia.app.maia.base.entity;

public interface OnPlatformButtonClickListener<T> {
    void onClick(T t, int index);
}
