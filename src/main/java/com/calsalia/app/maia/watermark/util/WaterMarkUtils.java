/*
 * Static entry points that forward to WaterMarkHelper. One registers the user account. The others
 * add a watermark to a caller's view, but only when a top activity exists and the helper reports
 * that activity is not watermarked automatically.
 */
package com.calsalia.app.maia.watermark.util;

import android.app.Activity;
import android.view.View;

import com.calsalia.app.maia.watermark.helper.WaterMarkHelper;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;

import java.util.Map;

public final class WaterMarkUtils {

    private WaterMarkUtils(){
    }

    /**
     * 注册用户信息
     * @param useName 用户ID
     * */
    public static void registerUserAccount(String useName){
        WaterMarkHelper.registerUserAccount(useName);
    }

    /**
     * 当前界面未自动添加水印时，
     * 为自定义的view添加水印
     * */
    public static void addWaterMark(View view){
        // With no top activity the call does nothing, since there is no screen to check the
        // auto-watermark setting against.
        Activity activity = WaterMarkActivityManager.getInstance().getTopActivity();
        if (activity == null) return;
        if (!WaterMarkHelper.isAutoWaterMark(activity)) {
            WaterMarkHelper.addWaterMark(view);
        }
    }

    /**
     * Same checks as the one-argument form; extraMap is passed to the helper unchanged.
     */
    public static void addWaterMark(View view, Map<String, Object> extraMap){
        Activity activity = WaterMarkActivityManager.getInstance().getTopActivity();
        if (activity == null) return;
        if (!WaterMarkHelper.isAutoWaterMark(activity)) {
            WaterMarkHelper.addWaterMark(view, extraMap);
        }
    }
}
