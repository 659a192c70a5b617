/*
 * Webkit container kinds. Each constant overrides createActionBar to build the bar for its page,
 * picking either a MiniAppActionBarStyle by title level or the default bar.
 */
package com.calsalia.app.maia.webkit.type;

import android.view.ViewGroup;

import com.calsalia.app.maia.webkit.view.actionbar.DefaultActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.IActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.MiniAppActionBarStyle;

/**
 * webkit类型
 */

public enum WebkitType {


    DEFAULT("默认Webkit"){
        @Override
        public IActionBar createActionBar(ViewGroup parent, PageCellTitleType pageCellTitleType,int webBarType) {
            // Only webBarType 1 gives the mini-app style here. Any other value, such as 0, gives
            // DefaultActionBar.
            if (webBarType ==1){
                return MiniAppActionBarStyle.get(pageCellTitleType).createActionBar(parent);
            }else {
                return DefaultActionBar.newInstance(parent);
            }
        }
    },
    MINI_APP("小程序Webkit") {
        @Override
        public IActionBar createActionBar(ViewGroup parent, PageCellTitleType pageCellTitleType,int webBarType) {
            // Always uses the mini-app style for the title level; webBarType is ignored.
            return MiniAppActionBarStyle.get(pageCellTitleType).createActionBar(parent);
        }
    };

    private String name;

    WebkitType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract IActionBar createActionBar(ViewGroup parent,PageCellTitleType pageCellTitleType,int webBarType);
}
