/*
 * Stand-in for EasyFloat's display-height hook (see EasyFloat).
 */
package com.lzf.easyfloat.interfaces;

import android.content.Context;

public interface OnDisplayHeight {
    int getDisplayRealHeight(Context context);
}
