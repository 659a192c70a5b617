/*
 * Opens a preview pager over the media items the page was launched with, and keeps a thumbnail
 * strip in step with the live selection. onCreate returns RESULT_CANCELED and finishes when the
 * shared SelectionSpec was never initialised. Otherwise it rebuilds the launched items from the
 * intent extras, fills the pager and hands the same collection to the strip. Thumbnails of items
 * the live selection no longer holds get a float overlay; toggling the check view flips that
 * overlay for the current page, and tapping a thumbnail moves the pager. The remaining lifecycle
 * overrides only bracket the base calls with tracing hooks.
 */
package com.calsalia.app.maia.image.preview.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.image.preview.adapter.ImagePreviewRvAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.List;

@Route(path = BaseConstant.PagePath.PAGE_IMAGE_SELECT_PREVIEW_EDIT)
public class SelectedPreviewEditActivity extends BasePreviewEditActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Every return path from onCreate must call activityCreateEndIns to close the trace opened
        // above.
        if (!SelectionSpec.getInstance().hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // The pages are the items the page was opened with; after a recreation the selection
        // restored from the saved state can be smaller.
        SelectedItemCollection launched = new SelectedItemCollection();
        launched.onCreate(getIntent().getExtras());
        final List<Item> selected = launched.asList();
        // With no launched items the pages stay empty, and neither the strip nor either callback
        // is wired.
        if (selected.isEmpty()) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();

        // The check view starts from whether the first launched item is still in the live
        // selection.
        if (mSpec.countable) {
            mCheckView.setSelected(mSelectedCollection.isSelected(selected.get(0)));
        } else {
            mCheckView.setSelected(mSelectedCollection.isSelected(selected.get(0)));
        }
        mPreviousPos = 0;
        updateSize(selected.get(0));
        // Integer addition runs before the string join, so page 0 of 3 items reads "1/3".
        tvIndex.setText(mPager.getCurrentItem() + 1 + "/" + mAdapter.getCount());
        // The strip receives the launched list, with the current page's item marked as selected,
        // so strip indices match pager pages.
        rvAdapter.setData(true, selected.get(mPager.getCurrentItem()), launched);
        // Only launched items missing from the live selection get an overlay; each one must
        // already be in the strip, which setData above guarantees.
        for (Item item : selected) {
            if (!mSelectedCollection.isSelected(item)) {
                rvAdapter.addItemWithFloat(item);
            }
        }
        rvAdapter.setRvImageClickCallBack(new ImagePreviewRvAdapter.RvImageClickCallBack() {
            @Override
            public void onClick(Item item) {
                // Pages and the selected list share one order, so the thumbnail's index in
                // selected is the page to show; the jump skips the animation.
                for (Item src : selected) {
                    if (src.equals(item)) {
                        mPager.setCurrentItem(selected.indexOf(src), false);
                        break;
                    }
                }
            }
        });
        setSelectCallBack(new SelectCallBack() {

            @Override
            public void onClick(boolean isChecked) {
                // The current page index doubles as the index into selected. Checking hides the
                // overlay on that item's thumbnail and unchecking shows it, matching the rule the
                // loop above applies to unselected items.
                int currentIndex = mPager.getCurrentItem();
                Item item = selected.get(currentIndex);
                if (isChecked) {
                    rvAdapter.removeItemWithFloat(item);
                }else {
                    rvAdapter.addItemWithFloat(item);
                }

            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
