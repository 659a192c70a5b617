/*
 * Opens, switches and styles the pages of a mini app hosted in a FragmentActivity, whose intent
 * extras carry a "url" from which the mini app key and its MiniAppConfigModel are resolved. The
 * entry, secondary, redirect and relaunch methods each build JsBridgeFragments from a copy of
 * those extras plus page keys (path, url, title, style and redirect flags). They commit the
 * fragments synchronously and then call showTargetFragment, which shows or hides fragments by tag
 * and fires onHide/onShow on the outgoing and incoming page. getPageConfig merges the global
 * window settings with page overrides, and applyPageConfig pushes that merged map onto the action
 * bar, the window background, scrolling and orientation. The config model is shared mutable state:
 * entry path, selected path and navigation flag are set on it, and the list returned by
 * getTabBarPages is cleared or appended to in place.
 */
package com.calsalia.app.maia.webkit.util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppPageModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.view.NavigationView;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBarContainer;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 小程序通用方法
 */
public class MiniAppUtils {

    /**
     * 切换到tabbar选项
     *
     * @param activity {@link FragmentActivity}
     * @param path {@link String} tabbar 对应的path
     */
    public static void showSwitchTab(FragmentActivity activity, @NonNull MiniAppType miniAppType, String path) {
        // Nothing happens for a null or destroyed activity; the same guard opens most page methods
        // below.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, miniAppType);
        if (miniAppConfigModel == null) {
            return;
        }
        // The new path is stored on the config model before the entry pages are shown or rebuilt from it.
        miniAppConfigModel.setEntryPagePath(path);
        // Normalizing strips leading slashes, e.g. "/pages/a/index" becomes "pages/a/index", so
        // the path can be compared with the tab list entries.
        String targetPath = getTargetPagePath(path);
        int position = miniAppConfigModel.getTabBarPages().indexOf(targetPath);
        // Tab fragments are tagged with their list index as a string by showEntryPage, so a found
        // tag means this tab's fragment already exists and only has to be shown. That shortcut
        // needs the navigation view to be showing; otherwise control falls through to a full
        // rebuild.
        if (position >= 0 && miniAppConfigModel.isShowNavigationView()
                && activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(position)) != null) {
            miniAppConfigModel.setSelectedPagePath(targetPath, PageCellType.ENTRY_PAG);
            showTargetFragment(activity, targetPath);
            return;
        }
        // Fallback when the path is not a tab, the navigation is hidden or the tab fragment was
        // never created: all entry fragments are built again.
        showEntryPage(activity, miniAppType);
    }


    /**
     * 展示tabbar对应的页面
     *
     * @param activity {@link FragmentActivity}
     */
    public static void showEntryPage(FragmentActivity activity, @NonNull MiniAppType miniAppType) {
        // Delegates with no extra parameters and no argument, so the page URLs carry no query.
        showEntryPage(activity, miniAppType, null);
    }

    public static void showEntryPage(FragmentActivity activity, @NonNull MiniAppType miniAppType, Map<String, String> parameters) {
        // Delegates with no MiniAppArgument, so the fragments receive an empty query map.
        showEntryPage(activity, miniAppType, parameters, null);
    }
    /**
     * 展示tabbar对应的页面
     *
     * @param activity {@link FragmentActivity}
     */
    public static void showEntryPage(FragmentActivity activity, @NonNull MiniAppType miniAppType, Map<String, String> parameters, MiniAppArgument miniAppArgument) {
        // Works only while the activity is alive and its extras resolve to a config model; an
        // empty tab entry path also aborts without adding fragments.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, miniAppType);
        if (miniAppConfigModel == null) {
            return;
        }
        String entryPagePath = miniAppConfigModel.getTabEntryPagePath();
        if (TextUtils.isEmpty(entryPagePath)) {
            return;
        }
        // The query defaults to an empty map; when an argument is given, its query map replaces
        // the default as it is.
        HashMap<String, String> miniAppQuery = new HashMap<>();
        if (miniAppArgument != null) {
            miniAppQuery = miniAppArgument.query;
        }

        // A "url" entry in the parameters names a redirect target page; it is read only when the
        // map is non-empty.
        String redirectPage = parameters == null || parameters.isEmpty() ? null : parameters.get("url");

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.maia_webkit_miniapp_navigation);
        List<String> tabBarPages = miniAppConfigModel.getTabBarPages();
        // With no redirect and an entry page that belongs to the tab list, the bottom navigation
        // is laid out for the tab entry path and marked as shown.
        if (TextUtils.isEmpty(redirectPage) && tabBarPages.contains(entryPagePath)) {
            if (navigationView != null) {
                navigationView.requestLayout(miniAppType, miniAppConfigModel.getMiniAppKey(), miniAppConfigModel.getTabEntryPagePath(), getScreenOrientation(activity));
                miniAppConfigModel.setShowNavigationView(true);
            }
        } else {
            // A redirect target, when present, replaces the entry path for everything below.
            entryPagePath = TextUtils.isEmpty(redirectPage) ? entryPagePath : redirectPage;
            if (navigationView != null) {
                // A target that is itself a switch-tab path keeps the navigation. Any other target
                // hides it and clears the tab list, so only that single page is built. When the
                // navigation view is missing, neither happens and the tab list stays as it was.
                boolean switchTabPath = MiniAppConfigCenter.isSwitchTabPath(miniAppType, miniAppConfigModel.getMiniAppKey(), entryPagePath);
                if (switchTabPath) {
                    navigationView.requestLayout(miniAppType, miniAppConfigModel.getMiniAppKey(), miniAppConfigModel.getTabEntryPagePath(), getScreenOrientation(activity));
                    miniAppConfigModel.setShowNavigationView(true);
                } else {
                    navigationView.setVisibility(View.GONE);
                    miniAppConfigModel.setShowNavigationView(false);
                    tabBarPages.clear();
                }
            }
        }
        // 如果没有 ，则手动加入一个
        if (tabBarPages.isEmpty()) {
            // After a clear, e.g. a redirect to "pages/detail", the list becomes ["pages/detail"]
            // and exactly one fragment tagged "0" is created below.
            tabBarPages.add(entryPagePath);
        }

        // The selected path is recorded before any fragment is added, so pages can check
        // isCurrentPageSelected as soon as they start.
        miniAppConfigModel.setSelectedPagePath(entryPagePath, PageCellType.ENTRY_PAG);

        // The activity extras are the common base; each fragment gets its own Bundle copy so that
        // the per-page keys set in the loop do not leak between pages.
        Bundle bundle = getArguments(activity);
        if (bundle == null) {
            bundle = new Bundle();
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // The tag of each fragment is its index i; showSwitchTab looks it up with
        // findFragmentByTag, and showTargetFragment(activity, position, path) shows it by
        // comparing tags.
        for (int i = 0; i < tabBarPages.size(); i++) {
            String path = tabBarPages.get(i);
            Bundle cloneBundle = new Bundle();
            cloneBundle.putAll(bundle);
            cloneBundle.putString("path", path);
            // Every parameter except "url" is appended to the page URL as a query parameter.
            cloneBundle.putString("url", buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(), path, parameters));
            cloneBundle.putInt("htmlTitle", 0);
            cloneBundle.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
            // Title and custom-style flag are looked up from the page config by the URL, so they
            // must be read after "url" has been put into the bundle.
            cloneBundle.putString("titleText", getNavigationBarTitleText(miniAppType, cloneBundle.getString("url")));
            cloneBundle.putBoolean(
                    "is_mini_app_custom_style",
                    isNavigationCustomStyle(miniAppType, cloneBundle.getString("url")));

            // A page is flagged as a redirect page only when a redirect target exists and this
            // path is not the configured index path.
            cloneBundle.putBoolean("is_mini_app_redirect_page", !TextUtils.isEmpty(redirectPage) && !MiniAppConfigCenter.isIndexPath(miniAppType, miniAppConfigModel.getMiniAppKey(), path));
            cloneBundle.putSerializable("miniapp_query", miniAppQuery);
            JsBridgeFragment fragment = new JsBridgeFragment();
            fragment.setArguments(cloneBundle);
            fragmentTransaction.add(R.id.fragment_container, fragment, String.valueOf(i));
        }
        // The commit is synchronous so that getFragments in showTargetFragment already sees the
        // new fragments. Allowing state loss lets it run even after the activity has saved its
        // state.
        fragmentTransaction.commitNowAllowingStateLoss();
        // The last step shows the entry or redirect page and hides every other tab.
        showTargetFragment(activity, entryPagePath);

    }


    /**
     * 展示二级页面
     *
     * @param activity {@link FragmentActivity}
     */
    public static void showSecondaryPage(FragmentActivity activity) {
        // Builds one extra page on top of the existing ones from the config's secondary entry
        // path.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        MiniAppType miniAppType = MiniAppPageManagerUtil.getMiniAppType(activity);
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, miniAppType);
        if (miniAppConfigModel == null) {
            return;
        }
        // The stored path is split into query values plus a "url" entry, e.g.
        // "/pages/b/index?id=3" gives {id=3, url=pages/b/index}; an empty "url" aborts.
        Map<String, String> parameters = getParameters(miniAppConfigModel.getSecondaryEntryPagePath());
        String secondaryEntryPagePath = parameters.get("url");
        if (TextUtils.isEmpty(secondaryEntryPagePath)) {
            return;
        }
        // The page is recorded as selected with the SECONDARY_PAG cell type.
        miniAppConfigModel.setSelectedPagePath(secondaryEntryPagePath, PageCellType.SECONDARY_PAG);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The extras are non-null here, because the config model above could only be resolved from
        // them.
        bundle.putAll(getArguments(activity));
        bundle.putString("path", secondaryEntryPagePath);
        bundle.putString("url", buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(), secondaryEntryPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        bundle.putString("titleText", getNavigationBarTitleText(miniAppType, bundle.getString("url")));
        bundle.putBoolean(
                "is_mini_app_custom_style",
                isNavigationCustomStyle(miniAppType, bundle.getString("url")));
        JsBridgeFragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        // The fragment is tagged with its path rather than an index, so the tab-position matching
        // in showTargetFragment never picks it as a tab.
        fragmentTransaction.add(R.id.fragment_container, fragment, secondaryEntryPagePath);
        fragmentTransaction.commitNowAllowingStateLoss();
        // The path is not in the tab list, so it is shown with position -1.
        showTargetFragment(activity, secondaryEntryPagePath);
    }

    /**
     * 展示重定向页面
     *
     * @param activity {@link FragmentActivity}
     */
    public static void showRedirectPage(FragmentActivity activity) {
        // Follows the same steps as showSecondaryPage: the secondary entry path is parsed, marked
        // selected as SECONDARY_PAG and added as a fragment tagged by its path.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        MiniAppType miniAppType = MiniAppPageManagerUtil.getMiniAppType(activity);
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, miniAppType);
        if (miniAppConfigModel == null) {
            return;
        }
        // For example, "pages/c/index?from=x" yields the target "pages/c/index" and the query
        // from=x, which is copied onto the page URL.
        Map<String, String> parameters = getParameters(miniAppConfigModel.getSecondaryEntryPagePath());
        String secondaryEntryPagePath = parameters.get("url");
        if (TextUtils.isEmpty(secondaryEntryPagePath)) {
            return;
        }
        miniAppConfigModel.setSelectedPagePath(secondaryEntryPagePath, PageCellType.SECONDARY_PAG);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Same base extras as every other page, followed by the per-page keys.
        bundle.putAll(getArguments(activity));
        bundle.putString("path", secondaryEntryPagePath);
        bundle.putString("url", buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(), secondaryEntryPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        bundle.putString("titleText", getNavigationBarTitleText(miniAppType, bundle.getString("url")));
        bundle.putBoolean(
                "is_mini_app_custom_style",
                isNavigationCustomStyle(miniAppType, bundle.getString("url")));
        JsBridgeFragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_container, fragment, secondaryEntryPagePath);
        // Synchronous commit, so the new fragment exists before it is shown below.
        fragmentTransaction.commitNowAllowingStateLoss();
        showTargetFragment(activity, secondaryEntryPagePath);
    }

    /**
     * Relaunches at the secondary entry path. A tab page goes through a full entry rebuild, and
     * any other page is added as a single redirect-flagged fragment.
     */
    public static void showReLaunchPage(FragmentActivity activity) {
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        MiniAppType miniAppType = MiniAppPageManagerUtil.getMiniAppType(activity);
        // The mini app type is read from the activity a second time here; it has the same value as
        // the one on the line above.
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
        if (miniAppConfigModel == null) {
            return;
        }
        Map<String, String> parameters = getParameters(miniAppConfigModel.getSecondaryEntryPagePath());
        String secondaryEntryPagePath = parameters.get("url");
        if (TextUtils.isEmpty(secondaryEntryPagePath)) {
            return;
        }
        // 如果是重启 tabbar 页面，则直接走切换逻辑。
        List<String> tabBarPages = miniAppConfigModel.getTabBarPages();
        // Compares the normalized target, which has no leading slash, with each tab entry by exact
        // string equality.
        for (String tabBarPage : tabBarPages) {
            if (TextUtils.equals(tabBarPage, secondaryEntryPagePath)) {
                // The entry path is changed first, so that the showEntryPage call below picks it
                // up as the entry and selects it.
                miniAppConfigModel.setEntryPagePath(secondaryEntryPagePath);
                miniAppConfigModel.setSelectedPagePath(secondaryEntryPagePath, PageCellType.ENTRY_PAG);
                MiniAppUtils.showEntryPage(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
                return;
            }
        }
        // Non-tab case: a single fragment is added on top of whatever fragments are already
        // present.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments(activity));
        bundle.putString("url", buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(), secondaryEntryPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        bundle.putString("titleText", getNavigationBarTitleText(miniAppType, bundle.getString("url")));
        bundle.putBoolean(
                "is_mini_app_custom_style",
                isNavigationCustomStyle(miniAppType, bundle.getString("url")));
        // Always marked as a redirect page, unlike showEntryPage, which skips the index path.
        bundle.putBoolean("is_mini_app_redirect_page", true);
        JsBridgeFragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_container, fragment, secondaryEntryPagePath);

        fragmentTransaction.commitNowAllowingStateLoss();
        // Position -1 clears the navigation selection and makes showTargetFragment show every
        // tagged JsBridgeFragment.
        showTargetFragment(activity, -1, secondaryEntryPagePath);
    }


    /**
     * 展示目标页面
     *  @param activity {@link FragmentActivity}
     * @param path {@link String} 当前页面的 path
     */
    public static void showTargetFragment(FragmentActivity activity, String path) {
        // Does nothing unless the activity is a live BaseMiniAppActivity with a resolvable config,
        // and unless the path normalizes to a non-empty value.
        if (activity instanceof BaseMiniAppActivity && !ActivityUtils.isActivityDestroyed(activity)) {
            MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
            if (miniAppConfigModel == null) {
                return;
            }
            String targetPagePath = getTargetPagePath(path);
            if (TextUtils.isEmpty(targetPagePath)) {
                return;
            }
            // Finds the tab index of the path, e.g. "/pages/b/index" in ["pages/a/index",
            // "pages/b/index"] gives 1. A path that is not a tab gets -1.
            for (int i = 0; i < miniAppConfigModel.getTabBarPages().size(); i++) {
                if (TextUtils.equals(miniAppConfigModel.getTabBarPages().get(i), targetPagePath)) {
                    showTargetFragment(activity, i, targetPagePath);
                    return;
                }
            }
            showTargetFragment(activity, -1, targetPagePath);
        }
    }


    /**
     * 显示目标页面, 其他页面将会执行 onHide 回调
     *
     * @param position {@link int}
     */
    public static void showTargetFragment(FragmentActivity activity, int position, String path) {
        // Updates the navigation selection, then shows or hides every tagged JsBridgeFragment,
        // then fires the switch callbacks.
        if (activity instanceof BaseMiniAppActivity && !ActivityUtils.isActivityDestroyed(activity)) {
            MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
            if (miniAppConfigModel == null) {
                return;
            }
            BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;
            NavigationView navigationView = miniAppActivity.getNavigationView();
            if (navigationView != null) {
                // Position -1 is passed on as-is, which is how non-tab pages leave the navigation
                // with no selected item.
                navigationView.setCurrentViewSelected(position);
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The list index is the manager's list index, so it counts every fragment it holds,
            // not just JsBridgeFragments; fromPosition and toPosition refer to this list.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments.isEmpty()) {
                return;
            }
            String targetPagePath = getTargetPagePath(path);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Both default to 0, so when no fragment matches, the callbacks below are skipped
            // because from equals to.
            int fromPosition = 0;
            int toPosition = 0;
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof JsBridgeFragment) {
                    // Visibility is read before the transaction commits, so this captures the page
                    // that was on screen before the switch; with several visible pages, the last
                    // one wins.
                    if (fragment.isVisible()) {
                        fromPosition = i;
                    }
                    String fragmentTag = fragment.getTag();
                    if (!TextUtils.isEmpty(fragmentTag)) {
                        // With position -1 or the navigation hidden, every tagged fragment is
                        // shown and toPosition ends on the last one. Otherwise only the fragment
                        // tagged with the position is shown; e.g. tags "0","1","2" with position 1
                        // hide 0 and 2, show 1 and set toPosition to 1.
                        if (position == -1 || !miniAppConfigModel.isShowNavigationView()) {
                            fragmentTransaction.show(fragment);
                            toPosition = i;
                        } else if (!TextUtils.equals(fragmentTag, String.valueOf(position))) {
                            fragmentTransaction.hide(fragment);
                        } else {
                            fragmentTransaction.show(fragment);
                            toPosition = i;
                        }
                        ((JsBridgeFragment) fragment).setSelectedPagePath(targetPagePath);
                    }

                }
            }
            // The visibility changes are committed before the lifecycle callbacks, so onShow runs
            // with the new page already visible.
            fragmentTransaction.commitNowAllowingStateLoss();
            executeSwitchTabLifeCycle(fragments, fromPosition, toPosition);
        }

    }


    /**
     * 执行切换 TAB，对应的生命周期
     * @param fragments {@link Fragment}
     */
    private static void executeSwitchTabLifeCycle(@NonNull List<Fragment> fragments, int fromPosition, int toPosition) {
        // Callbacks fire only when at least two fragments exist and the visible page actually
        // changes.
        if (fragments.size() < 2 || fromPosition == toPosition) {
            return;
        }
        JsBridgeFragment fromJsBridgeFragment = (JsBridgeFragment) fragments.get(fromPosition);
        JsBridgeFragment toJsBridgeFragment = (JsBridgeFragment) fragments.get(toPosition);
        // The outgoing page is hidden first, then the incoming page receives the outgoing page's
        // path.
        fromJsBridgeFragment.onHide();
        toJsBridgeFragment.onShow(fromJsBridgeFragment.getPath());
    }

    /**
     * 为 fragment 适配页面配置
     *
     * @param fragment {@link JsBridgeFragment}
     */
    public static void applyPageConfig(JsBridgeFragment fragment, MiniAppType miniAppType) {
        // Needs the fragment to be attached to a live activity with a window and a decor view;
        // otherwise no styling is applied.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View contentView = window.getDecorView();
        if (contentView == null) {
            return;
        }
        // The work is posted to the UI thread's queue on the decor view, and it reads the
        // fragment's arguments and view only when it runs.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    return;
                }
                String url = bundle.getString("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // The map is empty only when the URL is empty or no config exists for its app key.
                // Otherwise it holds all six keys, some of which may be null.
                Map<String, String> configMap = MiniAppUtils.getPageConfig(miniAppType, url);
                if (configMap.isEmpty()) {
                    return;
                }
                String navigationStyle = configMap.get("navigationStyle"); // 导航栏样式
                String navigationBarTextStyle = configMap.get("navigationBarTextStyle");  // 文字颜色
                String navigationBarBackgroundColor = configMap.get("navigationBarBackgroundColor");
                String backgroundColor = configMap.get("backgroundColor");
                String disableScroll = configMap.get("disableScroll");

                WebActionBarContainer webActionBarContainer = null;
                if (fragment.getView() != null) {
                    webActionBarContainer = fragment.getView().findViewById(R.id.id_browser_action_bar);
                }

                if (webActionBarContainer != null) {
                    // Only the exact values "black" and "white" change the title color; any other
                    // value leaves it as it is.
                    if (TextUtils.equals(navigationBarTextStyle, "black")) {
                        webActionBarContainer.setTitleColor(0xFF000000);
                    } else if (TextUtils.equals(navigationBarTextStyle, "white")) {
                        webActionBarContainer.setTitleColor(0xFFFFFFFF);
                    }

                    int[] location = new int[2];
                    webActionBarContainer.getLocationOnScreen(location);
                    LogUtils.e("屏幕的Y轴 = " + location[1]);
                    // A bar whose on-screen Y is 0 sits under the status bar, so unless the style
                    // is "custom" it is pushed down by the status bar height. The cast needs the
                    // bar to sit in a RelativeLayout.
                    if (!TextUtils.equals(navigationStyle, "custom")
                            && location[1] == 0) { // 导航栏
                        // 状态栏重合了 需要加 margin
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webActionBarContainer.getLayoutParams();
                        layoutParams.topMargin = PhoneUtils.getStatusBarHeight();
                        webActionBarContainer.setLayoutParams(layoutParams);
                    }

                    if (!TextUtils.isEmpty(navigationBarBackgroundColor)) {
                        // Values starting with "#" are parsed as colors, "black" and "white" map
                        // to opaque constants, and any other value is ignored.
                        if (navigationBarBackgroundColor.startsWith("#")) {
                            webActionBarContainer.setTitleBarBackgroundColor(Utils.getColor(navigationBarBackgroundColor));
                        } else if (TextUtils.equals(navigationBarBackgroundColor, "black")) {
                            webActionBarContainer.setTitleBarBackgroundColor(0xFF000000);
                        } else if (TextUtils.equals(navigationBarBackgroundColor, "white")) {
                            webActionBarContainer.setTitleBarBackgroundColor(0xFFFFFFFF);
                        }
                    }

                }

                Window window = activity.getWindow();
                if (window != null) {
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        // Utils.getColor returning Integer.MAX_VALUE is treated as an unparsable
                        // color, and the theme's light color is used in its place.
                        ColorDrawable colorDrawable = new ColorDrawable(Utils.getColor(backgroundColor) == Integer.MAX_VALUE ? ContextCompat.getColor(activity, R.color.maia_webkit_colorLight) : Utils.getColor(backgroundColor));
                        window.setBackgroundDrawable(colorDrawable);
                    }
                }

                // Scrolling is disabled only by the exact string "true"; any other value leaves
                // the fragment's setting untouched.
                if (TextUtils.equals(disableScroll, String.valueOf(true))) {
                    fragment.setDisableScroll(true);
                }
                // Orientation is requested again each time a page config is applied, so a
                // page-level pageOrientation takes effect when that page is styled.
                activity.setRequestedOrientation(MiniAppUtils.getScreenOrientation(activity));
            }
        });
    }


    /**
     * 根据 url 获取对应的页面配置，url 后面的参数会被去除不进行匹配
     *
     * @param miniAppType {@link MiniAppType}
     * @param url         {@link String}
     * @return {@link Map}
     */
    public static Map<String, String> getPageConfig(MiniAppType miniAppType, String url) {
        // Returns an empty map for an empty URL or an unknown app key, and a six-key map
        // otherwise.
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }

        // The app key is taken from the URL itself, so this works for any page URL and not only
        // for the activity's own URL.
        MiniAppConfigModel miniAppConfigModel = MiniAppConfigCenter.getConfig(miniAppType, BridgeUtil.getAppKeyFromUrl(url));
        if (miniAppConfigModel == null) {
            return new HashMap<>();
        }
        // 此 map 用于合并属性
        Map<String, String> resultMap = null;
        // 获取小程序全局属性配置
        MiniAppJsonModel.MiniAppWindowBean window = miniAppConfigModel.getWindow();
        // 导航栏样式
        String navigationStyle = null;
        // 导航栏文字颜色
        String navigationBarTextStyle = null;
        // 导航栏背景颜色
        String navigationBarBackgroundColor = null;
        // 导航栏文字
        String navigationBarTitleText = null;
        // 页面背景颜色
        String backgroundColor = null;
        // 是否可以滚动
        String disableScroll = null;
        // Global window values are the defaults; disableScroll has no global value and stays null
        // unless a page sets it.
        if (window != null) {
            // 导航栏样式
            navigationStyle = window.getNavigationStyle();
            // 导航栏文字颜色
            navigationBarTextStyle = window.getNavigationBarTextStyle();
            // 导航栏背景颜色
            navigationBarBackgroundColor = window.getNavigationBarBackgroundColor();
            // 导航栏文字
            navigationBarTitleText = window.getNavigationBarTitleText();
            // 页面背景颜色
            backgroundColor = window.getBackgroundColor();
        }
        Map<String, MiniAppPageModel> pageMap = miniAppConfigModel.getPages();
        MiniAppPageModel miniAppPageModel = null;
        // Page keys are matched against the URL path; the query string is never part of the
        // comparison.
        for (Map.Entry<String, MiniAppPageModel> entry : pageMap.entrySet()) {
            String path = entry.getKey();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            /**
             * 兼容以在线方式打开的 url
             * longfor://路由/dist/pages/home/index/normal/index.html 和longfor://路由/page/demo/index/index
             */
            if (url.contains("dist/") && url.contains(".html")) {
                // The rewritten URL replaces the method's url for the remaining iterations too; a
                // URL without "/dist" and ".html" is left as it is.
                url = url.replace("/dist", "").replace(".html", ""); // longfor://路由/pages/home/index/index
            }

            Uri uri = Uri.parse(url); // longfor://路由/page/demo/index/index
            if (uri.getPath().startsWith("/")) {
                // Keys are stored without a leading slash, so one is prepended to match
                // Uri.getPath, e.g. "pages/a/index" becomes "/pages/a/index".
                path = "/" + path; // /pages/home/index/index
            }

            // Only an exact path match counts, and the loop stops at the first matching key.
            boolean isPageUrlEquals = uri.getPath().equals(path); // longfor://路由/pages/home/index/index
            if (isPageUrlEquals) {
                miniAppPageModel = entry.getValue();
                break;
            }
        }

        // Each page value overrides the global one only when it is non-empty; empty page values
        // keep the global value.
        if (miniAppPageModel != null) {
            // 导航栏样式
            if (!TextUtils.isEmpty(miniAppPageModel.getNavigationStyle())) {
                navigationStyle = miniAppPageModel.getNavigationStyle();
            }
            // 导航栏文字颜色
            if (!TextUtils.isEmpty(miniAppPageModel.getNavigationBarTextStyle())) {
                navigationBarTextStyle = miniAppPageModel.getNavigationBarTextStyle();
            }
            // 导航栏背景颜色
            if (!TextUtils.isEmpty(miniAppPageModel.getNavigationBarBackgroundColor())) {
                navigationBarBackgroundColor = miniAppPageModel.getNavigationBarBackgroundColor();
            }
            // 导航栏文字
            if (!TextUtils.isEmpty(miniAppPageModel.getNavigationBarTitleText())) {
                navigationBarTitleText = miniAppPageModel.getNavigationBarTitleText();
            }
            // 页面背景颜色
            if (!TextUtils.isEmpty(miniAppPageModel.getBackgroundColor())) {
                backgroundColor = miniAppPageModel.getBackgroundColor();
            }
            // 是否可以滚动
            if (!TextUtils.isEmpty(miniAppPageModel.getDisableScroll())) {
                disableScroll = miniAppPageModel.getDisableScroll();
            }
        }

        // All six keys are always put, even with null values, so callers must handle null lookups.
        resultMap = new HashMap<>();
        resultMap.put("navigationStyle", navigationStyle);
        resultMap.put("navigationBarTextStyle", navigationBarTextStyle);
        resultMap.put("navigationBarBackgroundColor", navigationBarBackgroundColor);
        resultMap.put("navigationBarTitleText", navigationBarTitleText);
        resultMap.put("backgroundColor", backgroundColor);
        resultMap.put("disableScroll", disableScroll);
        return resultMap;
    }


    /**
     * 是否是 自定义 导航栏样式
     * @param miniAppType {@link MiniAppType}
     * @param url {@link String}
     * @return boolean
     */
    public static boolean isNavigationCustomStyle(MiniAppType miniAppType, String url) {
        // True only for the exact value "custom"; a missing config or a null style gives false.
        Map<String, String> configMap = MiniAppUtils.getPageConfig(miniAppType, url);
        String navigationStyle = configMap.get("navigationStyle"); // 导航栏样式
        return TextUtils.equals(navigationStyle, "custom");
    }

    /**
     * 获取导航栏标题
     *
     * @param miniAppType {@link MiniAppType}
     * @param url {@link String}
     * @return {@link String}
     */
    public static String getNavigationBarTitleText(MiniAppType miniAppType, String url) {
        // Null when neither the window nor the matched page sets a title, or when no config
        // exists.
        Map<String, String> pageConfig = getPageConfig(miniAppType, url);
        return pageConfig.get("navigationBarTitleText");
    }


    /**
     * 构建自定义小程序页面加载状态
     *
     * @param viewGroup 承载 加载 view 的 view
     * @param miniAppKey {@link String}
     * @param miniAppName {@link String}
     * @param miniAppIcon {@link String}
     * @param errorTips   {@link String}
     * @return {@link MiniAppSplashView}
     */
    public static MiniAppSplashView buildLoadingView(ViewGroup viewGroup, final String miniAppKey, String miniAppName, String miniAppIcon, String errorTips, final FragmentActivity activity) {
        // An empty name or icon argument falls back to the cached value, which is "" when nothing
        // is cached.
        MiniAppSplashView miniAppSplashView = MiniAppSplashView.newInstance(viewGroup);
        String icon = TextUtils.isEmpty(miniAppIcon) ? MiniAppUtils.getCacheMiniAppIcon(miniAppKey) : miniAppIcon;
        miniAppSplashView.setIcon(icon);
        String name = TextUtils.isEmpty(miniAppName) ? MiniAppUtils.getCacheMiniAppName(miniAppKey) : miniAppName;
        miniAppSplashView.setName(name);
        miniAppSplashView.setErrorTips(errorTips);
        // The splash view's more button opens the options dialog and records the more-button
        // statistic.
        miniAppSplashView.setMiniMoreListener(new MiniAppSplashView.setMiniMoreListener() {
            @Override
            public void miniMoreListener() {
                MiniAppUtils.clickOptionView(miniAppKey, activity);
                MiniAppStatistics.miniAppMoreBtn(miniAppKey, "");
            }
        });
        return miniAppSplashView;
    }


    /**
     * 点击展示操作对话框
     *
     * @param miniAppKey {@link String}
     */
    public static void clickOptionView(final String miniAppKey, final FragmentActivity activity) {
        // The dialog model is filled from the cached icon and name and is given an empty option
        // list.
        MiniAppMoreOptionsModel moreOptionsModel = new MiniAppMoreOptionsModel();
        moreOptionsModel.setMiniAppIcon(MiniAppUtils.getCacheMiniAppIcon(miniAppKey));
        moreOptionsModel.setMiniAppName(MiniAppUtils.getCacheMiniAppName(miniAppKey));
        moreOptionsModel.setWebkitType(WebkitType.MINI_APP);
        moreOptionsModel.setOptions(Collections.<MoreOptionsItemModel>emptyList());
        MiniAppMoreOptionsDialogFragment.show(activity.getSupportFragmentManager(), moreOptionsModel, new MiniAppMoreOptionsDialogFragment.OnSelectCallback() {
            @Override
            public void onCancel() {
                LogUtils.e("取消了");
            }

            @Override
            public void onSelectResult(int position, MoreOptionsItemModel resultBean) {
                // Only position 2 resets the mini app through the page manager and records a
                // restart; other selections and cancel do nothing beyond logging.
                if (position == 2) {
                    MiniAppPageManager.getInstance().resetMiniApp(activity);
                    MiniAppStatistics.miniAppRestart(miniAppKey, "");
                }
            }
        });
    }


    /**
     * 根据 path 和 小程序key ，构建访问页面Url
     *
     * @param miniAppKey {@link String}
     * @param path       {@link String}
     * @param parameters {@link Map}
     * @return {@link String}
     */
    public static String buildMiniPageUrl(String miniAppKey, String path, Map<String, String> parameters) {
        // Example: key "demo", path "pages/a/index" and {id=3, url=x} give host "demo.miniapp",
        // path "/dist/pages/a/index.html" and query "id=3".
        String url = buildMiniPageUrl(miniAppKey, path);

        if (parameters == null || parameters.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String entryKey = entry.getKey();
            // "url" is skipped because it carries the target page rather than a query value;
            // entries with empty keys are skipped too.
            if (TextUtils.equals(entryKey, "url") || TextUtils.isEmpty(entryKey)) {
                continue;
            }
            String entryValue = entry.getValue();
            // Uri.Builder encodes the key and value, and entries are appended in the map's
            // iteration order.
            builder.appendQueryParameter(entryKey, entryValue);
        }
        return builder.toString();
    }


    /**
     * 根据 path 和 小程序key ，构建访问页面Url
     *
     * @param miniAppKey {@link String}
     * @param path       {@link String}
     * @return {@link String}
     */
    public static String buildMiniPageUrl(String miniAppKey, String path) {
        // A leading slash is added only when missing, so "pages/a/index" and "/pages/a/index"
        // build the same URL; path must not be null.
        return "longfor://" + miniAppKey + ".miniapp"
                + "/" + "dist" + (path.startsWith("/") ? path : "/" + path)
                + ".html";
    }

    /**
     * 获取本地缓存
     * @param miniAppKey {@link String}
     * @return {@link File}
     */
    public static File getMiniAppRootFile(String miniAppKey) {
        // The root is the offline resource directory plus the cached temp version, "0" when unset,
        // plus "dist". Null is returned when that directory does not exist.
        String directory = BridgeUtil.getOpenResourcesAbsolutePath(miniAppKey, DirectoryTypeOfUpdate.OFFLINE);
        String tempVersion = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));
        File file = new File(directory + File.separator + tempVersion + File.separator + "dist");
        if (!file.exists()) {
            return null;
        }
        return file;
    }


    /**
     * 获取缓存中的 小程序名称
     * @param miniAppKey {@link String}
     * @return {@link String}
     */
    public static String getCacheMiniAppName(String miniAppKey) {
        // Returns "" when no name is cached for the key.
        return MiniAppCache.getName(miniAppKey, "");
    }



    /**
     * 获取缓存中的 小程序 图标地址
     * @param miniAppKey {@link String}
     * @return {@link String}
     */
    public static String getCacheMiniAppIcon(String miniAppKey) {
        // Returns "" when no icon is cached for the key.
        return MiniAppCache.getIcon(miniAppKey, "");
    }


    /**
     * 获取配置中心实体类
     *
     * @param activity {@link FragmentActivity}
     * @return {@link MiniAppConfigModel}
     */
    public static MiniAppConfigModel getMiniAppConfigModel(FragmentActivity activity, @NonNull MiniAppType miniAppType) {
        // The key comes from the activity's launch URL, so every page method in this class
        // resolves the same config no matter which fragment is visible.
        Bundle argument = getArguments(activity);
        if (argument == null) {
            return null;
        }
        String url = argument.getString("url");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return MiniAppConfigCenter.getConfig(miniAppType, BridgeUtil.getAppKeyFromUrl(url));
    }


    /**
     * 获取重定向页面 path 参数中的参数
     *
     * @param url {@link String}
     * @return {@link Map}
     */
    public static Map<String, String> getRedirectParameters(String url) {
        // Reads the "path" query parameter, e.g. "...?path=/pages/b/index?id=3" gives {id=3,
        // url=pages/b/index}; a missing parameter gives an empty map.
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }
        Uri uri = Uri.parse(url);
        String redirectUrl = uri.getQueryParameter("path");
        if (TextUtils.isEmpty(redirectUrl)) {
            return new HashMap<>();
        }
        return getParameters(redirectUrl);
    }


    /**
     * 获取 Url 中的参数，可兼容 /dist/pages/home/index/index.html?name=value
     *
     * @param url {@link String}
     * @return {@link Map}
     */
    @NonNull
    public static Map<String, String> getUrlQueryMap(String url) {
        // Always returns a map; on a parse failure the error is logged and any entries read so far
        // are kept.
        Map<String, String> parameters = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return parameters;
        }
        try {
            Uri uri = Uri.parse(url);
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String queryParameterName : queryParameterNames) {
                if (TextUtils.isEmpty(queryParameterName)) {
                    continue;
                }
                // For a repeated name, Uri.getQueryParameter keeps only the first value.
                parameters.put(queryParameterName, uri.getQueryParameter(queryParameterName));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return parameters;
    }



    /**
     * 获取Url中的参数，包括获取 url 地址
     *
     * @param url {@link String}
     * @return {@link Map}
     */
    public static Map<String, String> getParameters(String url) {
        // Besides the query values, the result always holds a "url" entry with the path part,
        // without a leading slash or query.
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }
        Uri uri = null;
        try {
            url = "https://" + MiniAppUtils.getTargetPagePath(url);
            uri = Uri.parse(url);
        } catch (Exception e) {

        }
        if (uri == null) {
            return new HashMap<>();
        }
        Map<String, String> parameters = new HashMap<>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String queryParameterName : queryParameterNames) {
            if (TextUtils.isEmpty(queryParameterName)) {
                continue;
            }
            parameters.put(queryParameterName, uri.getQueryParameter(queryParameterName));
        }
        // Host and path are joined back together, e.g. "pages" + "/b/index" = "pages/b/index"; a
        // query key named "url" is overwritten by this.
        parameters.put("url", uri.getHost() + uri.getPath());
        return parameters;
    }


    /**
     * 获取配置中心实体类
     *
     * @param jsBridgeFragment {@link JsBridgeFragment}
     * @param miniAppType {@link MiniAppType}
     * @return {@link MiniAppConfigModel}
     */
    public static MiniAppConfigModel getMiniAppConfigModel(JsBridgeFragment jsBridgeFragment, MiniAppType miniAppType) {
        // Resolves the config from the fragment's own "url" argument; a detached fragment or a
        // dead activity gives null.
        Bundle argument = getArguments(jsBridgeFragment);
        if (argument == null) {
            return null;
        }
        String url = argument.getString("url");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return MiniAppConfigCenter.getConfig(miniAppType, BridgeUtil.getAppKeyFromUrl(url));
    }

    /**
     * 获取屏幕方向
     *
     * @param activity {@link FragmentActivity}
     * @return {@link Integer} 对应 ActivityInfo.screenOrientation
     */
    public static int getScreenOrientation(FragmentActivity activity) {
        // Falls back to portrait whenever the extras, the URL or the config are missing.
        Bundle argument = getArguments(activity);
        if (argument == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // 强制屏幕方向
        int orientation = argument.getInt("orientation", Integer.MAX_VALUE);
        if (orientation != Integer.MAX_VALUE) {
            return BridgeUtil.screenOrient(String.valueOf(orientation));
        }
        String url = argument.getString("url");
        if (TextUtils.isEmpty(url)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // The config comes from the activity's launch URL, so its window value is the default
        // orientation.
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, MiniAppPageManagerUtil.getMiniAppType(activity));
        if (miniAppConfigModel == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        String pageOrientation = null;
        MiniAppJsonModel.MiniAppWindowBean window = miniAppConfigModel.getWindow();
        if (window != null) {
            pageOrientation = window.getPageOrientation();
        }

        MiniAppPageModel miniAppPageModel = null;
        Map<String, MiniAppPageModel> pages = miniAppConfigModel.getPages();
        // 如果页面配置中单独配置了 pageOrientation，则使用页面中的配置
        for (Map.Entry<String, MiniAppPageModel> entry : pages.entrySet()) {
            // Keys are normalized without a leading slash and matched as substrings of the URL;
            // the first key found anywhere in the URL wins.
            String key = MiniAppUtils.getTargetPagePath(entry.getKey());
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (url.contains(key)) {  // longfor://路由/dist/pages/home/index/index.html
                miniAppPageModel = entry.getValue(); // /pages/home/index/index
                break;
            }
        }
        if (miniAppPageModel != null) {
            // A matched page's value replaces the window value even when that page leaves it
            // unset, which then ends in portrait.
            pageOrientation = miniAppPageModel.getPageOrientation();
        }



        // "auto" lets the system choose, and "landscape" and "portrait" map directly; any other
        // value, including null, gives portrait.
        if (TextUtils.equals(pageOrientation, "auto")) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (TextUtils.equals(pageOrientation, "landscape")) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (TextUtils.equals(pageOrientation, "portrait")) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }


    /**
     * 获取 activity 中的参数
     *
     * @param activity {@link FragmentActivity}
     * @return {@link Bundle}
     */
    public static Bundle getArguments(FragmentActivity activity) {
        // Returns the launch intent's extras, or null for a missing or destroyed activity or a
        // missing intent.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getExtras();
    }


    /**
     * 获取 fragment 中的参数
     *
     * @param jsBridgeFragment {@link JsBridgeFragment}
     * @return {@link Bundle}
     */
    public static Bundle getArguments(JsBridgeFragment jsBridgeFragment) {
        // Returns the fragment's arguments only while it is added to a live activity.
        if (jsBridgeFragment == null || !jsBridgeFragment.isAdded()) {
            return null;
        }
        FragmentActivity activity = jsBridgeFragment.getActivity();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }
        return jsBridgeFragment.getArguments();
    }


    /**
     * 当前页面是否已经被选中，此方法内会获取参数
     *
     * @param jsBridgeFragment {@link JsBridgeFragment}
     * @param pageCellType     {@link PageCellType}
     * @return boolean
     */
    public static boolean isCurrentPageSelected(JsBridgeFragment jsBridgeFragment, PageCellType pageCellType, @NonNull MiniAppType miniAppType) {
        // False unless the fragment has a URL argument and a config for its app key; then the
        // model decides by URL and cell type.
        Bundle argument = getArguments(jsBridgeFragment);
        if (argument == null) {
            return false;
        }
        String url = argument.getString("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(jsBridgeFragment, miniAppType);
        if (miniAppConfigModel == null) {
            return false;
        }
        return miniAppConfigModel.isCurrentPageSelected(url, pageCellType);
    }


    /**
     * 是否是小程序页面
     *
     * @param activity {@link FragmentActivity}
     * @return {@link boolean}
     */
    public static boolean isMiniApp(FragmentActivity activity) {
        // Classifies the activity's launch URL; no extras or an empty URL means it is not a mini
        // app.
        Bundle bundle = getArguments(activity);
        if (bundle == null) {
            return false;
        }
        String url = bundle.getString("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlType.typeOfUrl(url) == UrlType.MINI_APP;
    }

    /**
     * 是否是小程序页面
     *
     * @param iMaiaWebView {@link IMaiaWebView}
     * @return {@link boolean}
     */
    public static boolean isMiniApp(IMaiaWebView iMaiaWebView) {
        // The hosting FragmentActivity is found from the web view, so a view that is not attached
        // to such an activity gives false.
        if (iMaiaWebView == null) {
            return false;
        }
        FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }
        return MiniAppUtils.isMiniApp(activity);
    }


    /**
     * 执行 JS 回调
     *
     * @param activity {@link FragmentActivity}
     * @param jsScript {@link String}
     */
    public static void evaluateJsCallbackInQuickJs(FragmentActivity activity, String jsScript) {
        // Runs the script in the QuickJS context registered for this activity's mini app type and
        // key.
        if (TextUtils.isEmpty(jsScript)) {
            return;
        }
        MiniAppType miniAppType = MiniAppPageManagerUtil.getMiniAppType(activity);
        MiniAppConfigModel miniAppConfigModel = getMiniAppConfigModel(activity, miniAppType);
        if (miniAppConfigModel == null) {
            return;
        }

        // Only the first "javascript:" occurrence is removed, e.g. "javascript:cb(1)" becomes
        // "cb(1)".
        QuickJSUtils.evaluateJsScript(MiniAppQuickJSFactor
                .get(miniAppType, miniAppConfigModel.getMiniAppKey())
                .getJSContext(), miniAppConfigModel.getMiniAppKey(), jsScript.replaceFirst("javascript:", ""));
    }

    /**
     * 获取规范的 path 格式
     */
    public static String getTargetPagePath(String path) {
        // Strips up to four leading slashes; null or empty gives "". For example, "///pages/a"
        // gives "pages/a", while "/////x" matches the four-slash case and gives "/x".
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("////")) { // ////pages/home/index/normal/index
            return path.substring(4);
        } else  if (path.startsWith("///")) { // ///pages/home/index/normal/index
            return path.substring(3);
        } else if (path.startsWith("//")) { // //pages/home/index/normal/index
            return path.substring(2);
        } else if (path.startsWith("/")) {
            return path.substring(1); // /pages/home/index/normal/index
        } else {
            return path;
        }
    }



}
