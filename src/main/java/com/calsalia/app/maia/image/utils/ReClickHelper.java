/*
 * Filters out repeated clicks by keeping the time of the last accepted click in one static field
 * shared by every caller, so an accepted click on one view also blocks clicks on any other view
 * within the interval.
 */
package com.calsalia.app.maia.image.utils;

import android.view.View;

/**
 * 拦截快速点击的帮助类
 */
public class ReClickHelper {

    private static long currentTime = 0;

    /**
     * 设置连续点击不生效的 间隔时间默认设置500毫秒
     * @return
     */
    public static boolean clickEnable() {
        return clickEnable(500);
    }


    /**
     * 自定义过滤间隔时间
     *
     * @param interval 间隔时间（毫秒）
     * @return
     */
    public static boolean clickEnable(long interval) {
        boolean flag = false;
        // Example with interval 500: a click accepted at 1000 ms makes a call at 1300 fail without
        // touching the stored time, while a call at 1500 passes because 500 is not below 500. The
        // first call always passes because the stored time starts at 0.
        if (Math.abs((System.currentTimeMillis() - currentTime)) < interval) {
            flag = false;
        } else {
            flag = true;
            currentTime = System.currentTimeMillis();
        }

        return flag;
    }

    /**
     * 拦截快速点击事件
     *
     * @param view
     * @param listener
     */
    public static void viewClick(View view, View.OnClickListener listener) {
        // clickEnable runs before the null check, so a tap with a null listener still starts a new
        // blocking interval.
        view.setOnClickListener(v -> {
            //如果是快速点击,则进行拦截
            if(clickEnable()&& listener != null) {
                listener.onClick(v);
            }
        });
    }
}
