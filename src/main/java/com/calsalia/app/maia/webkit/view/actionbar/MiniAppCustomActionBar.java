/*
 * A RelativeLayout title bar for mini apps that holds more, go-home and close image views, bound
 * by id after inflation. Only the close view gets a click handler here. It calls
 * MiniAppPageManager.moveTaskToBack and, when a JsBridgeFragment has been supplied through
 * setJsBridgeFragment, records a close statistic with that fragment's app key, path and start
 * type. Callers reach the other two views through the getters to attach their own behavior.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

public class MiniAppCustomActionBar extends RelativeLayout {

    private ImageView mMoreView;
    private ImageView mGoHomeView;
    private ImageView mCloseView;
    private JsBridgeFragment mJsBridgeFragment;

    public MiniAppCustomActionBar(Context context) {
        super(context);
    }

    public MiniAppCustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppCustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMoreView = (ImageView) findViewById(R.id.iv_mini_more);
        mGoHomeView = (ImageView) findViewById(R.id.iv_go_home);
        mCloseView = (ImageView) findViewById(R.id.iv_mini_close);
        // moveTaskToBack runs even without a fragment, while the statistic is skipped when
        // setJsBridgeFragment was never called or was given null. The start type is looked up by
        // app key in the manager's start-type map at click time.
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniAppPageManager.getInstance().moveTaskToBack();
                if (mJsBridgeFragment != null) {
                    MiniAppStatistics.miniAppClose(mJsBridgeFragment.getAppkey(), mJsBridgeFragment.getPath(),
                            MiniAppPageManager.getInstance().getAppMiniStartType().get(mJsBridgeFragment.getAppkey()));
                }
            }
        });
    }

    /**
     * Both factories inflate the same layout and cast its root, so that root must be a
     * MiniAppCustomActionBar.
     */
    public static MiniAppCustomActionBar newInstance(ViewGroup parent) {
        return (MiniAppCustomActionBar) ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_mini_app_custom_action_bar);
    }

    public static MiniAppCustomActionBar newInstance(Context context) {
        return (MiniAppCustomActionBar) ViewUtils.newInstance(context, R.layout.maia_webkit_layout_mini_app_custom_action_bar);
    }

    public ImageView getMoreView() {
        return mMoreView;
    }

    public ImageView getGoHomeView() {
        return mGoHomeView;
    }

    public ImageView getCloseView() {
        return mCloseView;
    }

    public void setJsBridgeFragment(JsBridgeFragment jsBridgeFragment) {
        this.mJsBridgeFragment = jsBridgeFragment;
    }
}
