/*
 * Shows the loading screen for a mini app, with an icon, a name, an optional error message, a
 * spinning indicator, and back, close and more buttons. newInstance inflates it from a layout, and
 * onFinishInflate then finds the child views and wires their clicks, so every setter relies on
 * that inflation having run. Callers supply the app key, icon, name and error text, and start or
 * pause the indicator.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;

/**
 * The startup page, that is, the loading page
 */
public class MiniAppSplashView extends FrameLayout implements View.OnClickListener {

    private MiniAppStartLoadingView mAppStartLoadingView;
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mErrorTipsView;
    private ImageView mMiniMore;
    private ImageView mCloseView;
    private LinearLayout mBtnContainer;
    private ImageView mBackIgv;
    private TextView mBackTv;
    /**
     * Key of the app being loaded; only the close handler reads it, for statistics, and it is null
     * until setAppKey is called.
     */
    private String mAppKey;

    /**
     * Optional callback for the more button; clicks are ignored while it is null.
     */
    private setMiniMoreListener miniMoreListener;

    public MiniAppSplashView(Context context) {
        super(context);
    }

    public MiniAppSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MiniAppSplashView newInstance(ViewGroup contentView) {
        // The cast assumes the layout's root element is this class; child lookups happen later,
        // when inflation calls onFinishInflate.
        return (MiniAppSplashView) ViewUtils.newInstance(contentView, R.layout.maia_webkit_mini_app_splash_layout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppStartLoadingView = findViewById(R.id.maia_webkit_mini_app_splash_loading);
        mIconView = findViewById(R.id.maia_webkit_mini_app_splash_icon);
        mNameView = findViewById(R.id.maia_webkit_mini_app_splash_name);
        mErrorTipsView = findViewById(R.id.maia_webkit_mini_app_error);
        mMiniMore =findViewById(R.id.iv_mini_more);
        mCloseView =findViewById(R.id.iv_mini_close);
        // INVISIBLE hides the error text but keeps its space in the layout, unlike the GONE used
        // by hideBack.
        mErrorTipsView.setVisibility(INVISIBLE);

        mBtnContainer = findViewById(R.id.btn_container);
        mBackIgv = findViewById(R.id.maia_webkit_mini_app_back);
        mBackTv = findViewById(R.id.maia_webkit_mini_app_back_name);
        mBackIgv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the indicator, sends the task to the back and reports a close
                // event; the start type passed to statistics is looked up by the same app key, so
                // setAppKey should come before any close.
                stopAnimation();
                MiniAppPageManager.getInstance().moveTaskToBack();
                MiniAppStatistics.miniAppClose(mAppKey,
                       "",MiniAppPageManager.getInstance().getAppMiniStartType().get(mAppKey)
                        );
            }
        });
        mMiniMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miniMoreListener != null){
                    miniMoreListener.miniMoreListener();
                }
            }
        });
        // The back label shows text only when the web kit config turns it on; otherwise it is
        // empty but still clickable.
        if (BridgeManager.getInstance().getWebKitConfig().isShowBackTextForTitleBar) {
            mBackTv.setText("返回");
        }else{
            mBackTv.setText("");
        }
    }

    public void setAppKey(String AppKey) {
        this.mAppKey = AppKey;
    }


    public void setMiniMoreListener( setMiniMoreListener miniMoreListener){
        this.miniMoreListener = miniMoreListener;
    }

    /**
     * An empty or null URL is replaced by the default icon's resource name; if a load fails, the
     * error drawable shows that same default icon, circle-cropped.
     */
    public void setIcon(String iconUrl) {
        String url = iconUrl;
        if (TextUtils.isEmpty(iconUrl)) {
            url = getResources().getResourceName(R.mipmap.mini_app_default_icon);
        }
        mIconView.setVisibility(VISIBLE);
        // Exceptions thrown while starting the Glide request are logged, and the icon view keeps
        // what it showed before.
        try{
            Glide.with(getContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .error(R.mipmap.mini_app_default_icon)
                    .into(mIconView);
        }catch (Exception e){
            LogUtils.e(e.getLocalizedMessage());
        }

    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mNameView.setText(name);
        } else {
            mNameView.setText("");
        }
    }

    public void setErrorTips(String errorTips) {
        // Null or empty text hides the view again; any other text makes it visible and shows it.
        if (TextUtils.isEmpty(errorTips)) {
            mErrorTipsView.setVisibility(INVISIBLE);
        } else {
            mErrorTipsView.setVisibility(VISIBLE);
            mErrorTipsView.setText(errorTips);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.maia_webkit_mini_app_back || id == R.id.maia_webkit_mini_app_back_name) && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void startAnimation() {
        mAppStartLoadingView.start();
    }

    public void stopAnimation() {
        mAppStartLoadingView.pause();
    }

    public LinearLayout getBtnContainer() {
        return mBtnContainer;
    }

    public void showBack() {
        mBackIgv.setVisibility(VISIBLE);
        mBackTv.setVisibility(VISIBLE);
    }

    public void hideBack() {
        mBackIgv.setVisibility(GONE);
        mBackTv.setVisibility(GONE);
    }

    public interface  setMiniMoreListener{
        void miniMoreListener( );
    }

}
