package com.calsalia.app.maia.image.preview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.adapter.ImagePreviewRvAdapter;
import com.calsalia.app.maia.image.preview.adapter.PreviewEditPagerAdapter;
import com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

/**
 * Pages through picked items with a thumbnail strip below. The selection comes with the page's
 * bundle (SelectedItemCollection.STATE_SELECTION); a subclass fills the pager and the strip. The
 * check takes the shown item out of the selection or puts it back, a tap on the picture hides or
 * shows the bars, and going back hands the selection to the caller in the same form.
 */
public class BasePreviewEditActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        OnFragmentInteractionListener {

    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection();
    protected SelectionSpec mSpec;

    protected ViewPager mPager;
    protected PreviewEditPagerAdapter mAdapter;
    protected ImageView mCheckView;
    protected TextView tvIndex;
    protected ImagePreviewRvAdapter rvAdapter;
    /**
     * The page shown before the current one, whose zoom is reset when it is left.
     */
    protected int mPreviousPos = -1;

    private View topBar;
    private View bottomBar;
    private RecyclerView rvImage;
    private TextView tvSize;
    private SelectCallBack selectCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maia_image_preview_edit);
        mSpec = SelectionSpec.getInstance();
        mSelectedCollection.onCreate(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        mPager = findViewById(R.id.view_pager);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        tvIndex = findViewById(R.id.tv_index);
        mCheckView = findViewById(R.id.check_view);
        rvImage = findViewById(R.id.rv_image);
        tvSize = findViewById(R.id.tv_size);

        mAdapter = new PreviewEditPagerAdapter(getSupportFragmentManager(), null);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        rvAdapter = new ImagePreviewRvAdapter();
        rvImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvImage.setAdapter(rvAdapter);

        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (mAdapter.getCount() > 0) {
                    boolean isChecked = !mCheckView.isSelected();
                    Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                    if (isChecked) {
                        mSelectedCollection.add(item);
                    } else {
                        mSelectedCollection.remove(item);
                    }
                    mCheckView.setSelected(isChecked);
                    if (selectCallBack != null) {
                        selectCallBack.onClick(isChecked);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        if (mPreviousPos != -1 && mPreviousPos != position) {
            PreviewEditItemFragment previous = (PreviewEditItemFragment) mAdapter.getCurrentFragment(mPreviousPos);
            if (previous != null) {
                previous.resetView();
            }
        }
        mPreviousPos = position;
        Item item = mAdapter.getMediaItem(position);
        mCheckView.setSelected(mSelectedCollection.isSelected(item));
        updateSize(item);
        tvIndex.setText(position + 1 + "/" + mAdapter.getCount());
        rvAdapter.setItemChecked(item);
        rvImage.scrollToPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A tap on the shown picture hides both bars, or shows them again.
     */
    @Override
    public void onClick() {
        int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    /**
     * Shows the item's file size in MB, or nothing when the size is not known.
     */
    protected void updateSize(Item item) {
        if (item.size > 0) {
            tvSize.setText(getString(R.string.maia_image_size, item.size / 1024f / 1024f));
            tvSize.setVisibility(View.VISIBLE);
        } else {
            tvSize.setVisibility(View.GONE);
        }
    }

    public void setSelectCallBack(SelectCallBack callBack) {
        this.selectCallBack = callBack;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSelectedCollection.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtras(mSelectedCollection.getDataWithBundle()));
        super.onBackPressed();
    }

    public interface SelectCallBack {
        /**
         * The check was tapped; isChecked tells whether the shown item is now in the selection.
         */
        void onClick(boolean isChecked);
    }
}
