/*
 * A process-wide singleton that weakly remembers the current top activity and can snapshot the
 * text on its screen. getWMEncryptModel resolves the activity's content root and records the
 * activity class name. It then walks the view tree depth-first in child order, collecting an
 * id/text pair for every TextView with non-empty text. For a ViewGroup root, the pairs go into one
 * shared list that is cleared at the start of each walk and returned without copying.
 */
package com.calsalia.app.maia.watermark.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calsalia.app.maia.watermark.model.WMEncryptItemModel;
import com.calsalia.app.maia.watermark.model.WMEncryptModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief：获取当前Activity，注意为不被系统内存回收影响，必须用弱引用包裹，防止内存泄漏
 */
@SuppressWarnings("all")
public final class WaterMarkActivityManager {
	private WaterMarkActivityManager() {
	}

	private static class Holder {
		private static final WaterMarkActivityManager ACTIVITY_MANAGER = new WaterMarkActivityManager();
	}

	public static WaterMarkActivityManager getInstance() {
		return Holder.ACTIVITY_MANAGER;
	}

	private WeakReference<Activity> mWeakReference;

	public Activity getTopActivity() {
		// Returns null when no activity was set or when the remembered one has been
		// garbage-collected.
		return mWeakReference != null ? mWeakReference.get() : null;
	}

	public void setTopActivity(Activity topActivity) {
		// 获取 mTopActivity 为空 或者 mTopActivity 不等于 topActivity 就表示更新 mTopActivity 指向
		if (getTopActivity() == null || getTopActivity() != topActivity) {
			mWeakReference = new WeakReference<>(topActivity);
		}
	}

	// 页面模型列表
	private List<WMEncryptItemModel> mEncryptItemModels = new ArrayList<>();

	public WMEncryptModel getWMEncryptModel() {
		Activity activity = getTopActivity();
		if (activity == null) {
			return null;
		}
		Window window = activity.getWindow();
		if (window == null) {
			return null;
		}
		// android.R.id.content is the container holding the activity's own layout, which keeps
		// window decoration out of the snapshot.
		View view = window.getDecorView().findViewById(android.R.id.content);
		if (view == null) {
			return null;
		}
		WMEncryptModel model = new WMEncryptModel();
		model.setPageName(activity.getClass().getName());
		model.setPageContent(getPageContent(view));
		return model;
	}

	/**
	 * 获取页面内容，TextView不断递归读取
	 */

	private List<WMEncryptItemModel> getPageContent(View view) {
		List<WMEncryptItemModel> models = new ArrayList<>();
		boolean isTextView = view instanceof TextView ? true : false;
		// Views that are neither a TextView nor a ViewGroup contribute nothing and give an empty
		// list.
		if (!isTextView && !(view instanceof ViewGroup)) {
			return models;
		}
		if (isTextView) {
			// The id is the decimal form of the view id; a view without an id gives "-1".
			String id = String.valueOf(view.getId());
			String content = getText((TextView) view);
			if (TextUtils.isEmpty(content)) {
				return models;
			}
			models.add(new WMEncryptItemModel(id, content));
			return models;
		} else {
			startSearchTextView((ViewGroup) view, true);
			// This is the shared field, not a copy, so the next call clears and refills the list
			// the caller already holds.
			return mEncryptItemModels;
		}
	}

	/**
	 * 遍历ViewGroup下所有TextView
	 * @param viewGroup 宿主
	 * @param first 是否是首次递归
	 */
	private void startSearchTextView(ViewGroup viewGroup, boolean first) {
		// 首次递归时清空集合，避免多次遍历时累计
		if (first) {
			mEncryptItemModels.clear();
		}
		if (viewGroup == null) {
			return;
		}
		// 返回当前实际视图包含的视图数，只计算当前层视图不计算嵌套视图。如果当前层嵌套视图包含视图也不会被计算
		int childCount = viewGroup.getChildCount();
		// 容器中没有元素
		if (childCount <= 0) {
			return;
		}
		// 遍历ViewGroup中的每一个View
		for (int i = 0; i < childCount; i++) {
			// 获取每一个View
			View view = viewGroup.getChildAt(i);
			if (view == null) {
				continue;
			}
			// Subclasses such as Button and EditText also match here, and their text is collected.
			if (view instanceof TextView) {
				String id = String.valueOf(view.getId());
				String content = getText((TextView) view);
				if (TextUtils.isEmpty(content)) {
					continue;
				}
				mEncryptItemModels.add(new WMEncryptItemModel(id, content));
			} else {
				// 单独为view且非TextView，跳过,因为无法通过递归找TextView
				if (view instanceof ViewGroup) {
					// Passing false keeps nested calls from clearing the pairs collected so far.
					startSearchTextView((ViewGroup) view, false);
				}
			}
		}
	}

	/**
	 * Turns both null and empty text into null, so callers need only one emptiness test.
	 */
	private String getText(TextView view) {
		if (view == null) {
			return null;
		}
		CharSequence charSequence = view.getText();
		if (charSequence == null) {
			return null;
		}
		String text = charSequence.toString();
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		return text;
	}
}
