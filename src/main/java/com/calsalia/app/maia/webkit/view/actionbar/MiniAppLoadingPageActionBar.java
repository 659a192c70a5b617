/*
 * Fixed-height title bar for the mini-app loading page. Every constructor inflates its own layout,
 * so the bar works whether built in code or from XML. The back icon, back label, more icon and
 * close icon all send clicks through this view's onClick to one listener of the nested
 * OnClickListener type. The show and hide methods toggle the back pair and the right button
 * container.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * The nested OnClickListener interface shadows View's one inside this class, which is why
 * View.OnClickListener is written out in full here.
 */
public class MiniAppLoadingPageActionBar extends ConstraintLayout implements android.view.View.OnClickListener {

    private Context mContext;

    private ImageView mIvBack;
    private TextView mTvBack;
    private LinearLayout mBtnContainer;
    private ImageView mIvMiniMore;
    private ImageView mIvMiniClose;
    /**
     * Null until setOnClickListener is called; while it is null, every click is dropped.
     */
    private OnClickListener mOnClickListener;

    public MiniAppLoadingPageActionBar(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MiniAppLoadingPageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public MiniAppLoadingPageActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.maia_webkit_mini_app_loading_actionbar,this);
        mIvBack = (ImageView) findViewById(R.id.maia_webkit_mini_app_actionbar_back);
        mTvBack = (TextView) findViewById(R.id.maia_webkit_mini_app_actionbar_back_name);
        mBtnContainer = (LinearLayout) findViewById(R.id.actionbar_btn_container);
        mIvMiniMore = (ImageView) findViewById(R.id.actionbar_iv_mini_more);
        mIvMiniClose = (ImageView) findViewById(R.id.actionbar_iv_mini_close);

        mIvBack.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mIvMiniMore.setOnClickListener(this);
        mIvMiniClose.setOnClickListener(this);

        //返回栏是否显示文字描述
        if (BridgeManager.getInstance().getWebKitConfig().isShowBackTextForTitleBar) {
            // The label reads "返回" only when the shared WebKit config turns on back text;
            // otherwise the text is empty, but the view stays visible and clickable.
            mTvBack.setText("返回");
        } else {
            mTvBack.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The early return still calls the exit hook, so every enter call has a matching exit.
        if(mOnClickListener == null){
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // The back icon and back label share one action; a click from any other id gets no
        // callback.
        if(id == R.id.maia_webkit_mini_app_actionbar_back
                || id == R.id.maia_webkit_mini_app_actionbar_back_name){
            mOnClickListener.onClickBack();
        }else if(id == R.id.actionbar_iv_mini_more){
            mOnClickListener.onClickMore();
        }else if(id == R.id.actionbar_iv_mini_close){
            mOnClickListener.onClickClose();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly the maia_webkit_loading_actionbar_height dimension, whatever
        // the parent asks for; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.maia_webkit_loading_actionbar_height), MeasureSpec.EXACTLY));
    }

    public void showBack(){
        mIvBack.setVisibility(VISIBLE);
        mTvBack.setVisibility(VISIBLE);
    }

    public void hideBack(){
        mIvBack.setVisibility(GONE);
        mTvBack.setVisibility(GONE);
    }

    public void showRightButton(){
        mBtnContainer.setVisibility(VISIBLE);
    }

    public void hideRightButton(){
        mBtnContainer.setVisibility(GONE);
    }

    /**
     * This is an overload that takes the nested interface, separate from View.setOnClickListener;
     * passing null turns off every callback.
     */
    public void setOnClickListener(OnClickListener onClickListener){
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener{
        void onClickMore();

        void onClickClose();

        void onClickBack();
    }
}
