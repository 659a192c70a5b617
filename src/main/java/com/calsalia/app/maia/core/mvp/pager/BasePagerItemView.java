/*
 * Supplies the root Android view that the pager adapter adds for a page.
 */
package com.calsalia.app.maia.core.mvp.pager;

import android.view.View;

public interface BasePagerItemView  {
    View getView();
}
