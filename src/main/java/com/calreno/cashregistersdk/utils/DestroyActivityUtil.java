/*
 * Keeps a static name-to-Activity map so a registered page can later be finished by name;
 * registering again under a name replaces the earlier entry.
 */
package com.calreno.cashregistersdk.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：按名称记录页面，以便支付结束时关闭
 */
public class DestroyActivityUtil {
    private static final Map<String, Activity> destoryMap = new HashMap<>();

    public static void addDestoryActivityToMap(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    public static void destoryActivity(String activityName) {
        // Removing before finishing lets each registration be finished at most once, and the map
        // drops its reference.
        Activity activity = destoryMap.remove(activityName);
        if (activity != null) {
            activity.finish();
        }
    }
}
