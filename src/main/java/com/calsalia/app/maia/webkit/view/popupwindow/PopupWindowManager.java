/*
 * Shows a single centered PopupWindow for a mini-app web container, either as a spinning loading
 * indicator while a mini app opens or as a toast with an icon, an optional custom image and a
 * title. Each show call lazily inflates the window, records the type being shown, then fills the
 * layout from a string parameter map. Toasts also start a ToastCountDown that later calls
 * dismiss(TYPE_TOAST). The recorded type gates dismiss(type), so a caller only removes the popup
 * it asked for, and destroy() drops the window so the next show inflates it again.
 */
package com.calsalia.app.maia.webkit.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.io.File;
import java.util.Map;

public class PopupWindowManager {

    /**
     * Longest title kept when an icon is shown; for example "Uploading files" (15 chars) becomes
     * "Uploadin".
     */
    private static final int MAX_CHARS_COUNT = 8;

    /**
     * 打开小程序时显示的loading
     */
    public static final String TYPE_LOADING = "loading";

    /**
     * toast
     */
    public static final String TYPE_TOAST = "toast";

    private static final String PARAM_ICON = "icon";
    private static final String PARAM_MASK = "mask";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_IMAGE = "image";

    private static final String ICON_SUCCESS = "success";
    private static final String ICON_ERROR = "error";
    private static final String ICON_NONE = "none";
    private static final String ICON_LOADING = "loading";


    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the popup spans the anchor window while
     * the inner toast layout sets the visible size.
     */
    private static final int POP_WIDTH = -1;
    private static final int POP_HEIGHT = -1;

    /**
     * 传入的类型名字
     */
    private String showingType = "";
    /**
     * Created lazily by init(Context) and reset to null only by destroy(); the private dismiss()
     * and setContentView assume it is non-null.
     */
    private PopupWindow mPopupWindow;

    /**
     * Only toasts create a timer; a new toast cancels the previous one, so only the latest
     * duration counts.
     */
    private ToastCountDown mToastCountDown;

    private PopupWindowManager() {}

    /**
     * Returns a new instance on every call, so a caller must keep the instance it showed with in
     * order to dismiss or destroy that popup.
     */
    public static PopupWindowManager getInstance() {
        return new PopupWindowManager();
    }

    private void init(Context context) {
        // Inflation happens once; later show calls reuse the same content view and only restyle
        // it.
        if (mPopupWindow == null) {

            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.maia_webkit_layout_popup_window, null, false);


            mPopupWindow = init(contentView, POP_WIDTH, POP_HEIGHT);

        }
    }

    private PopupWindow init(View contentView, int width, int height) {
        PopupWindow win = new PopupWindow(contentView, width, height);
        //点击popwindow不消失
        //点击外围不消失
        win.setOutsideTouchable(false);
        // Not focusable and, below, not touchable, so the full-window popup takes no key focus and
        // lets touches reach the page underneath unless setPopupWindowMask turns touch back on.
        win.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.setElevation(0f);
        }

        win.setTouchable(false);

        return win;
    }

    /**
     * 给popwindow设置关闭监听
     *
     * @param listener
     */
    public void setPopDismissListener(PopupWindow.OnDismissListener listener) {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.setOnDismissListener(listener);
    }

    /**
     * 移除指定弹窗
     *
     * @param type
     */
    public void dismiss(String type) {
        if (mPopupWindow == null) {
            return;
        }

        // Ignores requests for another type, so a late toast timer cannot close a loading popup
        // shown since; e.g. with "loading" recorded, dismiss("toast") returns without effect.
        if (!TextUtils.equals(getShowingType(), type)) {
            return;
        }

        dismiss();
    }


    /**
     * After this the popup object is gone, and the next show inflates a fresh window.
     */
    public void destroy() {
        if (mPopupWindow != null) {
            dismiss();
            mPopupWindow = null;
        }

    }

    /**
     * 移除弹窗
     */
    private void dismiss() {
        mPopupWindow.dismiss();

        // Cancelling here stops a pending timer from calling dismiss after the popup was already
        // removed or replaced.
        if (mToastCountDown != null) {
            mToastCountDown.cancel();
            mToastCountDown = null;
        }

    }

    /**
     * 填充内容，样式
     *
     * @param context
     * @param params  参数：标题、图标等
     * @param type    弹窗类型
     * @param appId   小程序id
     */
    private void setContentView(Context context, Map<String, String> params, String type, String appId) {
        // When params is null or empty, title and icon stay empty; absent keys give null, which
        // the TextUtils checks below treat as empty.
        View contentView = mPopupWindow.getContentView();

        ImageView mImageView = contentView.findViewById(R.id.toast_image_view);
        TextView mTextView = contentView.findViewById(R.id.toast_content);
        LinearLayout toastLayout = contentView.findViewById(R.id.toast_layout);

        String title = "";
        String icon = "";
        if (!CollectionUtils.isEmpty(params)) {
            title = params.get("title");
            icon = params.get("icon");
        }

        if (TextUtils.equals(TYPE_TOAST, type)) {
            //小程序页面内的toast弹窗
            String mImage = params == null ? null : params.get(PARAM_IMAGE);
            // Icon "none" gives a text-only toast that wraps its content with padding and may span
            // several lines; any other icon gives a fixed square with a single-line title.
            if (TextUtils.equals(icon, ICON_NONE)) {
                //无图标
                setToastSizeWrap(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_padding));
                mImageView.setVisibility(View.GONE);
                mTextView.setSingleLine(false);
            } else {
                setToastSize(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_size));
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setSingleLine(true);
                // Without a custom image the built-in drawable is picked from the icon name; a
                // custom image is read as a path relative to the mini app's root folder, with the
                // placeholder used when that folder is not found.
                if (TextUtils.isEmpty(mImage)) {
                    mImageView.setImageResource(getToastImage(icon));
                } else {
                    //使用自定义图标。不可能是网络图片，只能是本地图片
                    File miniRootFile = MiniAppUtils.getMiniAppRootFile(appId);

                    String path;
                    if (miniRootFile != null) {
                        path = miniRootFile.getAbsolutePath() + "/" + mImage;
                        ImageLoader.getInstance().showImage(context, mImageView, path, R.mipmap.maia_webkit_mini_no_pic);
                    } else {
                        mImageView.setImageResource(R.mipmap.maia_webkit_mini_no_pic);
                    }
                }
            }

            // Only the built-in loading icon spins; any other icon or a custom image clears a spin
            // left over from an earlier show, since the same ImageView is reused.
            if (TextUtils.equals(ICON_LOADING, icon) && TextUtils.isEmpty(mImage)) {
                //开启动画
                startCircleAnim(context, mImageView);
            } else {
                stopCircleAnim(mImageView);
            }
            // Each toast restarts the auto-dismiss timer using the map's duration in milliseconds.
            setCountDown(params == null ? null : params.get(PARAM_DURATION));
        } else if (TextUtils.equals(TYPE_LOADING, type)) {
            //打开小程序loading

            setToastSize(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_size));
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.maia_webkit_loading_icon);
            // The loading type starts no timer, so it stays until dismiss(TYPE_LOADING) or
            // destroy().
            startCircleAnim(context, mImageView);
        } else {
            dismiss();
            LogUtils.e("传入未知的toast类型：" + type);
        }

        //标题内容
        if (TextUtils.isEmpty(title)) {
            mTextView.setVisibility(View.GONE);
        } else {
            String toTitle = title;
            // Truncation applies whenever the icon is not "none", including a missing icon;
            // text-only toasts keep the full title.
            if (!TextUtils.equals(icon, ICON_NONE) && title.length() > MAX_CHARS_COUNT) {
                toTitle = title.substring(0, MAX_CHARS_COUNT);
            }
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(toTitle);
        }
    }


    /**
     * 是否是网络图片
     *
     * @param image
     * @return
     */
    private boolean isNetImageUrl(String image) {
        if (TextUtils.isEmpty(image)) {
            return false;
        }

        if (image.startsWith("http") || image.startsWith("https")) {
            return true;
        }
        return false;
    }

    /**
     * 设置显示时间
     *
     * @param duration
     */
    private void setCountDown(String duration) {
        // Falls back to 1500 ms when duration is missing, not a number or not positive; e.g. "abc"
        // or "0" give 1500, while "3000" gives 3000.
        long durationTime = 1500;
        //显示时间时间
        if (!TextUtils.isEmpty(duration)) {
            try {
                durationTime = Long.parseLong(duration);

            } catch (NumberFormatException e) {
                LogUtils.e(e);
            }
        }
        if (durationTime <= 0) {
            durationTime = 1500;
        }
        if (mToastCountDown != null) {
            mToastCountDown.cancel();
        }
        // The interval equals the total time, so only onFinish matters; onTick does nothing.
        mToastCountDown = new ToastCountDown(durationTime, durationTime);
        mToastCountDown.start();
    }


    /**
     * Used for text-only toasts: the layout wraps its text, and the padding alone gives the
     * margin.
     */
    private void setToastSizeWrap(LinearLayout mLayout, int imagePadding) {
        ViewGroup.LayoutParams mLayoutParams = mLayout.getLayoutParams();
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayout.setLayoutParams(mLayoutParams);
        mLayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
    }

    /**
     * Used when an icon is shown: the layout becomes an imageSize square with no padding.
     */
    private void setToastSize(LinearLayout mLayout, int imageSize) {
        ViewGroup.LayoutParams mLayoutParams = mLayout.getLayoutParams();
        mLayoutParams.width = imageSize;
        mLayoutParams.height = imageSize;
        mLayout.setLayoutParams(mLayoutParams);
        int imagePadding = 0;
        mLayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
    }

    /**
     * 开启loading动画
     */
    private void startCircleAnim(Context context, ImageView mImageView) {

        //无动画就开启动画
        if (mImageView.getAnimation() == null || (mImageView.getAnimation() != null && !mImageView.getAnimation().hasStarted())) {
            // Runs only when no animation is attached or the attached one has not started, so
            // repeated shows do not restart a spin already running.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.maia_webkit_toast_loading);
            anim.setInterpolator(new LinearInterpolator());
            mImageView.setAnimation(anim);
            anim.start();
        }
    }

    /**
     * 停止动画
     */
    private void stopCircleAnim(ImageView mImageView) {
        if (mImageView.getAnimation() != null) {
            mImageView.clearAnimation();
        }
    }


    private int getToastImage(String icon) {

        //toast icon
        int mIconType = R.drawable.maia_webkit_toast_succ;
        // Empty, null or "success" give the success drawable, "error" and "loading" get their own,
        // and any other name also stays on success.
        if (!TextUtils.isEmpty(icon) && !TextUtils.equals(ICON_SUCCESS, icon)) {
            if (TextUtils.equals(ICON_ERROR, icon)) {
                mIconType = R.drawable.maia_webkit_toast_error;
            } else if (TextUtils.equals(ICON_LOADING, icon)) {
                mIconType = R.drawable.maia_webkit_loading_icon;
            }
        } else {
            mIconType = R.drawable.maia_webkit_toast_succ;
        }

        return mIconType;

    }


    /**
     * 设置父窗口是否遮罩
     *
     * @param setMask 是否遮罩
     */
    private void setPopupWindowMask(boolean setMask) {
        // A touchable popup consumes touches over the whole window, masking the page behind it;
        // update() applies the change to a popup already on screen.
        mPopupWindow.setTouchable(setMask);
        mPopupWindow.update();
    }


    private boolean getMask(Map<String, String> params) {
        boolean result = false;

        String paramMask = params == null ? null : params.get(PARAM_MASK);

        if (TextUtils.isEmpty(paramMask)) {
            result = false;
        } else {
            // Boolean.parseBoolean ignores case, so "TRUE" masks while "yes" or "1" do not.
            result = Boolean.parseBoolean(paramMask);
        }

        return result;
    }


    /**
     * 当前正在显示弹窗的类型
     *
     * @return
     */
    private String getShowingType() {
        return showingType;
    }

    /**
     * 当前正在显示弹窗的类型
     */
    private void setShowingType(String showingType) {
        this.showingType = showingType;
    }

    /**
     * 显示
     *
     * @param activity 上下文环境
     * @param params   参数
     */
    public void show(Activity activity, String appId, Map<String, String> params, String type) {
        // Shows before filling content and only when not already showing, so a second call
        // restyles the visible popup in place.
        init(activity);

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        setShowingType(type);

        setContentView(activity, params, type, appId);
    }


    /**
     * 显示
     *
     * @param context  上下文环境
     * @param fragment 碎片
     * @param params   参数
     */
    public void show(Context context, Fragment fragment, String appId, Map<String, String> params, String type) {
        // Unlike the Activity overload, this fills the content and sets the mask first, then shows
        // the popup through showToastByMask.
        init(context);

        setShowingType(type);

        setContentView(context, params, type, appId);

        boolean mask = getMask(params);
        setPopupWindowMask(mask);

        showToastByMask(mask, fragment);

    }

    /**
     * 根据是否mask显示弹窗
     *
     * @param mask
     * @param fragment
     */
    private void showToastByMask(boolean mask, Fragment fragment) {
        // The mask case anchors to the activity's decor view and the other case to the fragment's
        // root view, so the fragment must be attached and have a view.
        if (mask) {
            //显示遮罩层
            mPopupWindow.showAtLocation(fragment.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            //显示在当前Fragment中央
            mPopupWindow.showAtLocation(fragment.getView(), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * An inner (non-static) class, so onFinish can reach this manager's dismiss.
     */
    class ToastCountDown extends CountDownTimer {

        public ToastCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Closes only if a toast is still the recorded type; if a loading popup replaced it,
            // the check in dismiss(type) keeps it on screen.
            dismiss(TYPE_TOAST);
        }
    }


}
