/*
 * Factory callback building a View from a context alone, with no other input.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.view.View;

public interface ICreateViewCallback {
    View onCreateView(Context context);
}
