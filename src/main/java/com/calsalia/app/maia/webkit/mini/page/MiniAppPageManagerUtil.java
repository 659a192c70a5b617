/*
 * Static helpers that classify mini-app activities and open secondary, redirect and relaunch pages
 * through JsBridgeService. Each open method fills a Bundle (the caller's one, modified in place,
 * or a new one when null) with the page URL and flag ints, then routes to a path the caller
 * supplies. This lets one code path serve any manager that has its own route. getMiniAppType reads
 * the type from the activity, falls back to the intent extras, and defaults to NEW_TASK.
 */
package com.calsalia.app.maia.webkit.mini.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellTitleType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

public class MiniAppPageManagerUtil {

    /**
     * Identity comparison on the enum, so null gives false, and so does any type other than
     * NEW_TASK.
     */
    public static boolean isNewTaskMiniApp(MiniAppType miniAppType) {
        if (MiniAppType.NEW_TASK == miniAppType) {
            return true;
        }

        return false;
    }
    
    public static boolean isStandTaskMiniApp(MiniAppType miniAppType) {
        if (MiniAppType.STAND == miniAppType) {
            return true;
        }

        return false;
    }

    /**
     * The activity's own type wins. An activity that is not a BaseMiniAppActivity, a missing
     * intent, or missing extras all give NEW_TASK.
     */
    public static MiniAppType getMiniAppType(Activity activity) {
        if (activity instanceof BaseMiniAppActivity) {
            BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;
            MiniAppType miniAppType = miniAppActivity.getMinAppType();
            if (null == miniAppType) {
                Intent intent = miniAppActivity.getIntent();
                if (null == intent) {
                    return MiniAppType.NEW_TASK;
                }

                Bundle bundle = intent.getExtras();
                if (null == bundle) {
                    return MiniAppType.NEW_TASK;
                }

                // The extra holds an ordinal used as an index into values(), so the stored int
                // must be a valid ordinal of the current enum order. Example: a bundle written
                // with MiniAppType.STAND.ordinal() by the entry methods reads back as STAND, and
                // an absent key reads as NEW_TASK.
                miniAppType = MiniAppType.values()[bundle.getInt("miniapp_type", MiniAppType.NEW_TASK.ordinal())];
            }

            return miniAppType;
        }

        return MiniAppType.NEW_TASK;
    }

    /**
     * Only the secondary page also sets page_cell_title_type; the redirect and relaunch helpers
     * leave it unset.
     */
    public static void openPageAsMiniAppSecondary(Activity activity,
                                           MiniAppConfigModel miniAppConfigModel,
                                           int miniAppVersionType,
                                           String routePath,
                                           Bundle fromBundle) {
        final Bundle realBundle;
        if (null == fromBundle) {
            realBundle = new Bundle();
        } else {
            realBundle = fromBundle;
        }

        realBundle.putString("url", MiniAppUtils.buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(),
                miniAppConfigModel.getSecondaryEntryPagePath()));
        realBundle.putInt("page_cell_type", PageCellType.SECONDARY_PAG.ordinal());
        realBundle.putInt("page_cell_title_type", PageCellTitleType.SECONDARY_PAG.ordinal());
        realBundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        realBundle.putInt("mini_app_version_type", miniAppVersionType);

        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        jsBridgeService.open(activity, realBundle, routePath);
    }

    /**
     * Same URL and flags as the secondary helper, except that page_cell_type is REDIRECT_PAG and
     * no title type is set.
     */
    public static void openPageAsMiniAppRedirect(final Activity activity,
                                          final MiniAppConfigModel miniAppConfigModel,
                                          final int miniAppVersionType,
                                          final Bundle fromBundle,
                                          String routePath) {
        final Bundle realBundle;
        if (null == fromBundle) {
            realBundle = new Bundle();
        } else {
            realBundle = fromBundle;
        }

        realBundle.putString("url", MiniAppUtils.buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(),
                miniAppConfigModel.getSecondaryEntryPagePath()));
        realBundle.putInt("page_cell_type", PageCellType.REDIRECT_PAG.ordinal());
        realBundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        realBundle.putInt("mini_app_version_type", miniAppVersionType);

        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        jsBridgeService.open(activity, realBundle, routePath);
    }

    /**
     * Marks the page as RELAUNCH_PAG, and like the redirect helper, sets no title type.
     */
    public static void openPageAsMiniAppReLaunch(final Activity activity, final MiniAppConfigModel miniAppConfigModel,
                                          final int miniAppVersionType, String routePath,
                                          final Bundle fromBundle) {
        final Bundle realBundle;
        if (null == fromBundle) {
            realBundle = new Bundle();
        } else {
            realBundle = fromBundle;
        }

        realBundle.putString("url", MiniAppUtils.buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(),
                miniAppConfigModel.getSecondaryEntryPagePath()));
        realBundle.putInt("page_cell_type", PageCellType.RELAUNCH_PAG.ordinal());
        realBundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        realBundle.putInt("mini_app_version_type", miniAppVersionType);

        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        jsBridgeService.open(activity, realBundle, routePath);
    }
}
