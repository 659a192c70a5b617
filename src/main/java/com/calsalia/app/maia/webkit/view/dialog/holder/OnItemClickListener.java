/*
 * Callback given the clicked item's position and its data of type T.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

public interface OnItemClickListener<T> {
    void onItemClick(int position,T data);
}
