/*
 * Keeps process-wide handles in static fields. onCreate records this Application object and its
 * application context, and resolves one color resource into colorId once at startup. Anything that
 * reads getInstance, getmContext or colorId before onCreate has run sees null or 0.
 */
package com.calreno.cashregistersdk.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.calreno.cashregistersdk.R;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.constant.ENVIR;

public class SdkApplication extends Application {

    public static EventMessage eventMessage;
    /**
     * 环境变量
     */
    public static ENVIR envir;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static String APP_ID;
    private static SdkApplication instance;
    private static SdkApplication app;


    public static int colorId;

    /**
     * Returns app, which stays null until onCreate has assigned it.
     */
    public static SdkApplication getInstance() {
        return app;
    }

    public Context getmContext() {
        return mContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mContext = getApplicationContext();
        colorId = mContext.getResources().getColor(R.color.color_blue);
    }
}
