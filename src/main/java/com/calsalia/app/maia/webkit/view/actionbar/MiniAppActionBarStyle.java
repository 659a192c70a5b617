/*
 * Maps each page title type to a factory for the matching mini app title bar, so entry pages and
 * secondary pages each get their own IActionBar class built inside a parent ViewGroup. Every
 * constant carries a display name and the PageCellTitleType it serves.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.view.ViewGroup;

import com.calsalia.app.maia.webkit.type.PageCellTitleType;

public enum MiniAppActionBarStyle {
    ENTRY_ACTION_BAR("一级页面的标题栏", PageCellTitleType.ENTRY_PAG) {
        @Override
        public IActionBar createActionBar(ViewGroup parent) {
            return MiniAppEntryPageActionBar.newInstance(parent);
        }
    },
    SECONDARY_ACTION_BAR("二级页面的标题栏", PageCellTitleType.SECONDARY_PAG) {
        @Override
        public IActionBar createActionBar(ViewGroup parent) {
            return MiniAppSecondaryPageActionBar.newInstance(parent);
        }
    };

    private String mName;

    private PageCellTitleType mCellType;

    MiniAppActionBarStyle(String name, PageCellTitleType cellType) {
        this.mName = name;
        this.mCellType = cellType;
    }

    public String getName() {
        return mName;
    }

    public PageCellTitleType getCellType() {
        return mCellType;
    }

    public abstract IActionBar createActionBar(ViewGroup parent);

    /**
     * Scans the constants in declaration order and compares title types by identity. A type
     * matched by no constant, including null, falls back to ENTRY_ACTION_BAR.
     */
    public static MiniAppActionBarStyle get(PageCellTitleType pageCellTitleType) {
        MiniAppActionBarStyle[] values = values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            MiniAppActionBarStyle miniAppActionBarStyle = values[i];
            if (miniAppActionBarStyle.getCellType() != pageCellTitleType) {
                i++;
            } else {
                return miniAppActionBarStyle;
            }
        }
        return ENTRY_ACTION_BAR;
    }
}
