/*
 * Factory callback building a View from a context and an integer web type.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.view.View;

public interface ICreateConfigViewCallback {
    View onCreateView(Context context, int webType);
}
