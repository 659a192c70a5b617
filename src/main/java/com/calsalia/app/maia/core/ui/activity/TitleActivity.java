/*
 * Base activity that wraps each subclass layout in a shared frame holding a Toolbar, which serves
 * as the support action bar. onCreate inflates that frame through super.setContentView, sets up
 * the toolbar and then looks up the content container. The overridden setContentView methods put
 * subclass views into that container, so subclasses may call them only after super.onCreate. The
 * Up arrow maps to onBackPressed, a long press on a shortened title shows the full title in a
 * toast, and the show and hide methods put a background image behind the toolbar or take it away.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public abstract class TitleActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout mContainerLayout;
    private Toolbar toolbar;

    private ImageView mToolBarWithTabWidgetBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass version, because this class's own setContentView adds into
        // mContainerLayout, which is not looked up yet.
        super.setContentView(R.layout.maia_core_activity_title);

        initToolbar();

        mContainerLayout = (FrameLayout) findViewById(R.id.content_container);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title must be non-empty here, because getTitleTextView returns null for an empty
        // title and the long-press listener would then not be attached.
        toolbar.setTitle(R.string.maia_core_app_name);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null once setSupportActionBar has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarColor.setStatusBarColor(TitleActivity.this, R.color.maia_base_theme_primary);
        final TextView titleTextView = getTitleTextView();
        if (titleTextView != null) {
            titleTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    Layout layout = titleTextView.getLayout();
                    // 标题被省略时，长按以Toast显示完整标题
                    if (layout != null && layout.getEllipsisCount(0) > 0) {
                        String titleText = titleTextView.getText().toString();
                        // The toast is placed at the title's left edge, a little below the
                        // toolbar's bottom edge.
                        int left = titleTextView.getLeft();
                        ToastUtils.showAtLocation(TitleActivity.this, titleText, Toast.LENGTH_SHORT,
                                left, getToolbar().getBottom() + ScreenUtils.dpToPxInt(TitleActivity.this, 10));
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press; when the title fits, false lets
                        // it pass on.
                        return true;
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
            });
        }
        // Starts with the solid primary-colour toolbar and no background image.
        hideBackgroundForToolbarAndTabHost();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        switch (item.getItemId()) {
            default:
                break;
            // The Up arrow goes through onBackPressed, so subclasses that override back, as
            // WebViewActivity does to step through page history, behave the same for both.
            case android.R.id.home:
                onBackPressed();
                NBSActionInstrumentation.onOptionsItemSelectedExit();
                return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }



    public void setTitleText(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleText(int resId) {
        toolbar.setTitle(resId);
    }

    /**
     * @return toolbar中显示标题的TextView，找不到时返回null
     */
    protected TextView getTitleTextView() {
        String title = toolbar.getTitle().toString();
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        // Picks the child whose text equals the current title and that has no id, which tells the
        // toolbar's own title view apart from TextViews added with ids.
        for (int i = 0, size = toolbar.getChildCount(); i < size; i++) {
            View childView = toolbar.getChildAt(i);
            if (childView instanceof TextView) {
                TextView childTextView = (TextView) childView;
                CharSequence text = childTextView.getText();
                if (!TextUtils.isEmpty(text) && text.equals(title) && childTextView.getId() == View.NO_ID) {
                    return childTextView;
                }
            }
        }
        return null;
    }

    public void hideTitleBack() {
        // Hides only the Up arrow; the bar itself stays visible.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void hideTitleBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    public void showTitleBar() {
        getSupportActionBar().show();
    }

    /**
     * Views go into the content container, so the toolbar frame is kept rather than replaced.
     */
    @Override
    public void setContentView(View view) {
        mContainerLayout.addView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with the container as parent and attaches the result, so the layout's root
        // params are resolved against the FrameLayout.
        getLayoutInflater().inflate(layoutResId, mContainerLayout);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 显示Toolbar和TabHost整体的背景图
     */
    public void showBackgroundForToolbarAndTabHost() {
        // Made transparent so the image placed behind it shows through.
        getToolbar().setBackgroundColor(Color.TRANSPARENT);

        // The image is created once and reused by later calls.
        if (mToolBarWithTabWidgetBg == null) {
            mToolBarWithTabWidgetBg = new ImageView(this);
            mToolBarWithTabWidgetBg.setBackgroundResource(R.mipmap.maia_core_bg_tool_bar_with_tabhost);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 106));

            mToolBarWithTabWidgetBg.setLayoutParams(params);
        }
        // Detaching first keeps addView from throwing IllegalStateException when the image already
        // has a parent, for example after two show calls with no hide in between.
        ViewGroup parent = (ViewGroup) mToolBarWithTabWidgetBg.getParent();
        if (parent != null) {
            parent.removeView(mToolBarWithTabWidgetBg);
        }
        ViewGroup activityRootLayout = (ViewGroup) findViewById(R.id.fl_title_activity_root);
        // Index 0 puts the image under all other children of the root frame, so it draws behind
        // the toolbar.
        activityRootLayout.addView(mToolBarWithTabWidgetBg, 0);
    }

    /**
     * 隐藏Toolbar和TabHost整体的背景图
     */
    public void hideBackgroundForToolbarAndTabHost() {
        int colorPrimary = ContextCompat.getColor(this, R.color.maia_base_theme_primary);
        getToolbar().setBackgroundColor(colorPrimary);
        ViewGroup activityRootLayout = (ViewGroup) findViewById(R.id.fl_title_activity_root);
        // The cached image is kept, so the next show call reuses it.
        activityRootLayout.removeView(mToolBarWithTabWidgetBg);
    }

    /**
     * @return Toolbar和TabHost共同父布局
     */
    public FrameLayout getActivityRootLayout() {
        // Looks the view up on every call instead of caching it.
        return (FrameLayout) findViewById(R.id.fl_title_activity_root);
    }

    public FrameLayout getContainerLayout() {
        return mContainerLayout;
    }

}
