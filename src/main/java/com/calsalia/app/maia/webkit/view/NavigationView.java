/*
 * Builds and maintains a mini app's bottom tab bar from the tab bar configuration found for a
 * mini-app type and key. requestLayout clears the bar and hides it when there is no configuration
 * or no tabs. Otherwise it stores the tab bar, orientation, page path and the mini app's root
 * folder, then setContentLayout inflates one NavigationItemView per tab. Each item gets an equal
 * share of the screen, its text, colors and an icon file resolved against that root folder, plus a
 * click handler that reports the item and its list index to the registered OnItemClickListener.
 * setCurrentViewSelected later recolors the items for a new selection.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

/**
 * 底部菜单栏
 */
public class NavigationView extends LinearLayout {

    private MiniAppJsonModel.MiniAppTabBarBean mTabBarBean;

    /**
     * Read when a click happens, so a listener set after the items are built still receives their
     * clicks.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Screen sizes are read once in onFinishInflate and later divided among the tabs to set each
     * item's width.
     */
    private int mScreenWidth;
    private int mOrientation;
    private int mScreenHeight;
    private String mSelectedPagePath;
    /**
     * Folder that tab icon paths are resolved against; while it is null, setContentLayout builds
     * nothing.
     */
    private File mMiniAppRootFile;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void requestLayout(final MiniAppType miniAppType, String appKey, String pagePath, final int orientation) {
        final MiniAppConfigModel configModel = MiniAppConfigCenter
                .getConfig(miniAppType, appKey);
        if (configModel == null) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        final MiniAppJsonModel.MiniAppTabBarBean tabBar = configModel.getTabBar();
        // Every path first removes the existing items, so repeated calls rebuild the bar instead
        // of appending to it.
        if (tabBar == null || tabBar.getList().isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
        } else {
            removeAllViews();
            setVisibility(VISIBLE);
            setTabBarBean(tabBar, pagePath, orientation);
            setContentLayout();
        }
    }

    private void setTabBarBean(MiniAppJsonModel.MiniAppTabBarBean tabBarBean, String pagePath, int orientation) {
        this.mTabBarBean = tabBarBean;
        this.mOrientation = orientation;
        this.mSelectedPagePath = pagePath;
        // The root folder comes from the key carried by the tab bar bean, not from the appKey used
        // for the config lookup.
        this.mMiniAppRootFile = MiniAppUtils.getMiniAppRootFile(tabBarBean.getMiniAppKey());
    }

    private void setContentLayout() {
        if (mMiniAppRootFile == null || mTabBarBean == null) {
            return;
        }
        // A background color that Utils.getColor returns as Integer.MAX_VALUE falls back to white.
        setBackgroundColor(Utils.getColor(mTabBarBean.getBackgroundColor()) == Integer.MAX_VALUE ? getResources().getColor(R.color.maia_base_white) :
                Utils.getColor(mTabBarBean.getBackgroundColor()));
        final List<MiniAppJsonModel.MiniAppTabListBean> tabList = mTabBarBean.getList();
        if (tabList.isEmpty()) {
            return;
        }
        // The initial colors and icons are resolved with 0 as the selected position, so the first
        // list entry starts out selected.
        for (int index = 0; index < tabList.size(); index++) {
            MiniAppJsonModel.MiniAppTabListBean item = tabList.get(index);
            if (item == null) {
                continue;
            }
            final NavigationItemView itemView = NavigationItemView.newInstance(this);
            itemView.setAppTabListBean(item);
            // The width is a screen dimension divided by the list size, which counts skipped null
            // entries too; for example, a 1080-pixel width with 4 tabs gives 270 each. In
            // landscape, the height read at inflate time is the base instead, so 1920 with 3 tabs
            // gives 640.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemView.setWidth(mScreenHeight / tabList.size());
            } else {
                itemView.setWidth(mScreenWidth / tabList.size());
            }
            itemView.setLineViewBackgroundColor(mTabBarBean.getBorderStyle());
            itemView.setText(item.getText());
            itemView.setTextColor(getTextColor(item, index, 0));
            itemView.setImageView(getIconFile(item, index, 0));
            // The stored position is the list index, and that index is what the click listener
            // receives.
            itemView.setItemViewPosition(index);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener call sits between the instrumentation library's click enter and
                    // exit hooks; both hooks run even when no listener is set.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, itemView.getItemViewPosition());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            addView(itemView);
        }
    }

    public void setCurrentViewSelected(int position) {
        // Child index is compared with position, so child order has to follow list order. Each
        // tab's text color and icon are reset: the child at position gets the selected color and
        // icon, and the rest get the normal ones. A position matching no child leaves every tab in
        // its normal state.
        for (int index = 0; index < getChildCount(); index++) {
            final View view = getChildAt(index);
            if (view instanceof NavigationItemView) {
                final NavigationItemView itemView = (NavigationItemView) view;
                final MiniAppJsonModel.MiniAppTabListBean appTabListBean = itemView.getAppTabListBean();
                if (appTabListBean == null) {
                    continue;
                }
                itemView.setTextColor(getTextColor(appTabListBean, index, position));
                itemView.setImageView(getIconFile(appTabListBean, index, position));
            }
        }
    }

    /**
     * 获取字体颜色
     *
     * @param item     item
     * @param index    index
     * @param position position
     * @return String
     */
    private String getTextColor(MiniAppJsonModel.MiniAppTabListBean item, int index, int position) {
        if (item == null) {
            return null;
        }
        // Returns the selected color for the chosen index and the normal color otherwise; a null
        // item yields null, which NavigationItemView.setTextColor ignores.
        if (index == position) {
            return item.getSelectedColor();
        }
        return item.getColor();
    }

    /**
     * 获取图标
     *
     * @param item     item
     * @param index    index
     * @param position position
     * @return File
     */
    private File getIconFile(MiniAppJsonModel.MiniAppTabListBean item, int index, int position) {
        if (item == null) {
            return null;
        }
        // Icon paths are relative to the mini app root, so an iconPath of img/home.png becomes
        // <root>/img/home.png; an empty path returns null and the item hides its icon.
        if (index == position) {
            final String iconPath = item.getSelectedIconPath();
            return TextUtils.isEmpty(iconPath) ? null : new File(mMiniAppRootFile.getAbsolutePath() + File.separator + iconPath);
        } else {
            //普通
            final String iconPath = item.getIconPath();
            return TextUtils.isEmpty(iconPath) ? null : new File(mMiniAppRootFile.getAbsolutePath() + File.separator + iconPath);
        }
    }

    /**
     * Callback for tab clicks, receiving the clicked item and its index in the tab list.
     */
    public interface OnItemClickListener {

        void onItemClick(NavigationItemView itemView, int position);
    }
}
