/*
 * Stand-in for Matisse's SelectionSpec (the picker library is not served): the settings of the current choice, one
 * instance for the app. Matisse.from(…).choose(…) sets it up afresh and the builder's calls fill it; the preview/edit
 * page reads it.
 */
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.engine.ImageEngine;

public final class SelectionSpec {

    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public boolean hasInited;
    public boolean countable;
    public ImageEngine imageEngine;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
