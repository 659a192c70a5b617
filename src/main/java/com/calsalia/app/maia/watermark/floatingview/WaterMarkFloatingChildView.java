/*
 * A plain View used as the floating watermark content. It is created by inflating a layout
 * resource, and its size can be changed afterwards through its layout parameters.
 */
package com.calsalia.app.maia.watermark.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.watermark.R;

@SuppressLint("ViewConstructor")
public class WaterMarkFloatingChildView extends View {

	public WaterMarkFloatingChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static WaterMarkFloatingChildView newInstance(Context context) {
		// The cast throws ClassCastException if the inflated root is not this class.
		return (WaterMarkFloatingChildView) ViewUtils.newInstance(context, R.layout.maia_floating_view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
		}
		// Setting the parameters back, rather than only changing their fields, makes the view
		// request a new layout so the new size takes effect.
		setLayoutParams(params);
	}
}
