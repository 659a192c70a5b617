/*
 * Maps a LibraryType to one of three scan pages. launch navigates through ARouter by route path
 * and passes the bundle as extras; closePage calls the matching activity's static closePage. The
 * two switches must cover the same library types so a page opened for a type can later be closed
 * for it, and any other value does nothing in either method.
 */
package com.calsalia.app.maia.scancode.util;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.scancode.activity.HWCaptureActivity;
import com.calsalia.app.maia.scancode.activity.HWCustomCaptureActivity;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;

public class JumpUtils {
    /**
     * Switching on a null libraryType throws NullPointerException; the route strings must match
     * paths registered with ARouter or navigation finds no page.
     */
    public static void launch(Context context, Bundle bundle, LibraryType libraryType) {
        switch (libraryType) {
            case ZXING:
                ARouter.getInstance().build("/maia_scancode/page/capturezxing").with(bundle).navigation(context);
                break;
            case HUAWEI:
                ARouter.getInstance().build("/maia_scancode/page/capturehw").with(bundle).navigation(context);
                break;
            case HUAWEI_CUSTOM:
                ARouter.getInstance().build("/maia_scancode/page/capturehwcustom").with(bundle).navigation(context);
                break;
        }
    }

    public static void closePage(LibraryType libraryType) {
        switch (libraryType) {
            case ZXING:
                ZXCaptureActivity.closePage();
                break;
            case HUAWEI:
                HWCaptureActivity.closePage();
                break;
            case HUAWEI_CUSTOM:
                HWCustomCaptureActivity.closePage();
                break;
        }
    }
}
