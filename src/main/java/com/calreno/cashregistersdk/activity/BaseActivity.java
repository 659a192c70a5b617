/*
 * Common base for the pay screens. In onCreate each screen gets a transparent status bar with dark
 * icons, and exitAcitvitys closes both pay screens through DestroyActivityUtil by the names they
 * registered under.
 */
package com.calreno.cashregistersdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calreno.cashregistersdk.utils.DestroyActivityUtil;
import com.calreno.cashregistersdk.utils.StatusBarUtil;

public abstract class BaseActivity extends Activity {
	public static final String LOG_TAG = "PayDemo";
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setStatusBar();
		setAndroidNativeLightStatusBar(this, true);
	}


	protected void setStatusBar() {
		StatusBarUtil.setTransparent(this);
	}

	public void exitAcitvitys(){
		// These keys must match the names passed to DestroyActivityUtil.addDestoryActivityToMap;
		// OrderPayActivity registers as "OrderPayActivity".
		DestroyActivityUtil.destoryActivity("PaysultActivity");
		DestroyActivityUtil.destoryActivity("OrderPayActivity");
	}


	/**
	 * 设置状态栏文字颜色
	 *
	 * @param activity
	 * @param dark     是否把状态栏文字及图标颜色设置为深色
	 */

	private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
		View decor = activity.getWindow().getDecorView();
		if (dark) {
			// setSystemUiVisibility replaces any earlier flags. LIGHT_STATUS_BAR draws the status
			// icons dark, and LAYOUT_FULLSCREEN lets content extend under the status bar.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

}
