/*
 * A full-screen, swipeable image viewer. It reads image paths, thumbnails, watermark settings and
 * mode flags from Intent extras, builds one page model per path for a ViewPager adapter, and
 * tracks which page is selected. Tapping an image, the close button or the back key all lead to
 * exitActivity. That method either reports the current page through a callback taken from
 * ImageBundleContainer, or, in finish-transition mode on Lollipop and later, publishes start and
 * current indices to IMGLocationManager and runs a shared-element exit through an overlay
 * ImageView. A download button loads the current page's bitmap on a background executor and saves
 * it as a JPEG.
 */
package com.calsalia.app.maia.image.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.common.ImageConfigManager;
import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;
import com.calsalia.app.maia.image.preview.manager.IMGLocationManager;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewAdapter;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemModel;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemView;
import com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.image.preview.view.IMGPreviewPageNumIndicator;
import com.calsalia.app.maia.image.store.ImageBundleContainer;
import com.calsalia.app.maia.image.utils.ReClickHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Registered with ARouter under this path, so it can be opened by route instead of by class.
 */
@Route(path = "/maia_image/page/preview")
public class IMGPreviewActivity extends FragmentActivity{

    public NBSTraceUnit _nbs_trace;

    /**
     * View
     */
    private ViewPager mViewPager;
    private IMGPreviewPageNumIndicator mPageIndicator;
    private ImageView mContentOverlayPhotoView;
    private ImageView imageClose;
    private View viewDownLoad;

    /**
     * Data
     */
    private IMGPreviewAdapter mViewPagerAdapter;
    /**
     * image path list
     */
    private ArrayList<String> mPathList;
    /**
     * image thumb path list
     */
    private ArrayList<String> mThumbList;
    /**
     * page index
     */
    private int mStartPageIndex;
    /**
     * Starts equal to mStartPageIndex in initData and then follows onPageSelected; exitActivity
     * reports this value.
     */
    private int mCurrentPageIndex;
    /**
     * water mark
     */
    private String mWaterMark;
    /**
     * Falls back to IMGPreviewTransformation.DEFAULT_WATER_MARK_COLOR when the extra is absent.
     */
    private int mWaterMarkColor;
    /**
     * load network image use cache
     */
    private boolean mLoadNetworkImageUseCache;
    /**
     * finish transition by content overlay view
     */
    private boolean mIsFinishTransition;

    /**
     * call back
     */
    private ImageService.ImagePreviewCallback mImagePreviewCallback;

    /**
     * Key under which IMGLocationManager receives the location event when exiting in
     * finish-transition mode.
     */
    private String mTag;
    /**
     * "1" hides the download button
     */
    private String mDownHide;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns as the last
        // step, so the whole setup below is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarColor.setStatusBarColor(this,R.color.maia_base_black);
        setContentView(R.layout.maia_image_preview);
        // The order matters: initIntent fills the fields read by initView (mDownHide) and
        // initData, and initListener needs the adapter that initData creates.
        initIntent();
        initView();
        initData();
        initListener();
        setEnterSharedElementCallback();
        setEnterSharedElementEnd();
        // The callback is assigned in initData and stays null when none was registered in
        // ImageBundleContainer.
        if (mImagePreviewCallback != null) {
            mImagePreviewCallback.onOpenPageSuccess();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // With no Intent, the fields keep Java defaults: null lists, index 0, no watermark and
        // both flags false.
        if (intent != null) {
            mPathList = intent.getStringArrayListExtra("image_preview_path_list");
            mThumbList = intent.getStringArrayListExtra("image_preview_thumb_list");
            mStartPageIndex = intent.getIntExtra("image_preview_start_page_index", 0);
            mWaterMark = intent.getStringExtra("image_water_mark");
            mWaterMarkColor = intent.getIntExtra("image_water_mark_color", IMGPreviewTransformation.DEFAULT_WATER_MARK_COLOR);
            // When the extra is missing, the cache flag falls back to the global ImageConfig
            // value.
            mLoadNetworkImageUseCache = intent.getBooleanExtra("image_preview_load_network_image_use_cache", ImageConfigManager.getInstance().getImageConfig().loadNetworkImageUseCache);
            mIsFinishTransition = intent.getBooleanExtra("image_use_finish_transition", false);
            mTag = intent.getStringExtra("image_preview_tag");
            mDownHide = intent.getStringExtra("image_preview_down_visible");
        }
    }

    private void initView() {
        mPageIndicator = findViewById(R.id.pager_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mContentOverlayPhotoView = (ImageView) findViewById(R.id.iv_content_overlay_photo);
        imageClose = findViewById(R.id.image_close);
        viewDownLoad = findViewById(R.id.fl_download);
        // TextUtils.equals handles null, so only the exact value "1" hides the button; null or any
        // other value shows it.
        if (TextUtils.equals(mDownHide,"1")){
            viewDownLoad.setVisibility(View.GONE);
        }else {
            viewDownLoad.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mCurrentPageIndex = mStartPageIndex;
        // The callback is read and then removed from the singleton container, so a later preview
        // opened without registering its own callback does not receive this one.
        mImagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();
        ImageBundleContainer.getInstance().clearImagePreviewCallback();
        // In transition mode the overlay starts visible so the shared-element enter has a target;
        // setEnterSharedElementEnd hides it again after 500 ms.
        mContentOverlayPhotoView.setVisibility(isFinishTransition() ? View.VISIBLE : View.GONE);

        // adapter
        mViewPagerAdapter = new IMGPreviewAdapter();
        mViewPagerAdapter.setData(getPathList());
        // vp
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Jumps without smooth scrolling, so the start page appears at once instead of the pager
        // animating across earlier pages.
        mViewPager.setCurrentItem(mStartPageIndex, false);
        // Bound after setAdapter, because the indicator reads its pages from the pager's adapter.
        mPageIndicator.setViewPager(mViewPager);
    }

    private void initListener() {
        mViewPagerAdapter.setOnItemClickListener(new IMGPreviewAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(IMGPreviewItemView view) {
                exitActivity();
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                exitActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ReClickHelper.viewClick(viewDownLoad,view -> {
            if (mViewPagerAdapter != null && mViewPager != null){
                // The item is read on the main thread at click time, so the save uses the page
                // shown when the button was pressed even if the user swipes afterwards.
                IMGPreviewItemModel item = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
                // Glide's get() blocks until the image is loaded, which is why the load and the
                // file write run on the executor instead of the UI thread.
                ExecutorUtils.execute(() -> {
                    // A single failure message is shared by the null-item, failed-load and
                    // failed-write branches.
                    String fail = "保存失败";
                    Bitmap bitmap = null;
                    try {
                        if(item == null){
                            MainThreadPostUtils.toast(fail);
                            return;
                        }
                        // The request uses the item's path with an empty thumbnail and the same
                        // watermark and cache settings, sized to the adapter's item view. If
                        // loading fails, the exception is printed and bitmap stays null, which
                        // leads to the failure toast.
                        bitmap = IMGPreviewUtils.buildGlideRequestBuilder(
                                item.getPath(), "",
                                item.getWaterMark(), item.getWaterMarkColor(),
                                item.isUseCache()).submit(
                                        mViewPagerAdapter.getItemView().getWidth(),
                                mViewPagerAdapter.getItemView().getHeight()).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null){
                        File imageFileSavePath = IMGPreviewUtils.getImageFileSavePath();
                        FileOutputStream fos = null;
                        boolean saved = false;
                        try {
                            fos = new FileOutputStream(imageFileSavePath);
                            // JPEG at quality 90. compress returns false when the bitmap could not
                            // be written, and that result decides success.
                            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            // Closed here on the normal path. The finally block closes it again to
                            // cover exceptions, and a second close on an already closed stream has
                            // no effect.
                            fos.close();
                            if (compressed) {
                                saved = true;
                                // The gallery is refreshed only after a successful write, so an
                                // image that failed to save is never indexed.
                                IMGPreviewUtils.refreshGallery(imageFileSavePath.getAbsolutePath());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Success is judged by whether compression and the write completed; an
                        // incomplete file is removed.
                        if (!saved) {
                            imageFileSavePath.delete();
                        }
                        // Toasts go through MainThreadPostUtils because this code runs on the
                        // executor thread.
                        MainThreadPostUtils.toast(saved ? "保存成功" : fail);
                    }else {
                        MainThreadPostUtils.toast(fail);
                    }

                });
            }

        });
    }

    private void exitActivity() {
        if (isFinishTransition()) {
            // IMGLocationManager receives the start and current indices under mTag.
            // finishAfterTransition then runs the return transition, which maps shared elements
            // again through the callback from setEnterSharedElementCallback.
            IMGLocationManager.getInstance().updateLocation(mTag, new IMGLocationEvent(mStartPageIndex, mCurrentPageIndex));
            finishAfterTransition();
        } else {
            if (mImagePreviewCallback != null) {
                mImagePreviewCallback.onSelectImage(mCurrentPageIndex);
            }
            finish();
            // Passing 0, 0 turns off the window animation for the plain finish path.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it takes the same exit path as the close button and the
        // callback or location event is still sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMGPreviewUtils.clear();
    }

    /**
     * Builds one model per path and pairs each with the thumbnail at the same index when one
     * exists. For example, with 3 paths and 1 thumbnail, items 1 and 2 get "". A null or empty
     * path list gives an empty list.
     */
    public List<IMGPreviewItemModel> getPathList() {
        List<IMGPreviewItemModel> result = new ArrayList<>();
        if (mPathList == null || mPathList.isEmpty()) {
            return result;
        }
        for (int i = 0; i < mPathList.size(); i++) {
            // i > size - 1 is the same as i >= size, so the get() call never goes out of bounds.
            String thumbPath = CollectionUtils.isEmpty(mThumbList) || i > mThumbList.size() - 1 ? "" : mThumbList.get(i);
            IMGPreviewItemModel model = new IMGPreviewItemModel(mPathList.get(i), thumbPath, mWaterMark, mWaterMarkColor, mLoadNetworkImageUseCache, mDownHide);
            result.add(model);
        }
        return result;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // This is the only listener method that does work; it keeps mCurrentPageIndex in step
            // for exitActivity and the overlay.
            mCurrentPageIndex = position;
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void showContentOverlayView() {
        String path = null;
        // An out-of-range index leaves path null, and null is turned into "" below instead of
        // being passed to the loader.
        if (mPathList != null && !mPathList.isEmpty() && mCurrentPageIndex >= 0 && mCurrentPageIndex <= mPathList.size() - 1) {
            path = mPathList.get(mCurrentPageIndex);
        }
        String thumb = CollectionUtils.isEmpty(mThumbList) || mCurrentPageIndex >= mThumbList.size() ? "" : mThumbList.get(mCurrentPageIndex);

        // Loads the current page into the overlay ImageView with the same watermark and cache
        // settings as the pager, and also passes the adapter's item view.
        IMGPreviewUtils.buildGlideRequestBuilder(TextUtils.isEmpty(path) ? "" : path, thumb, mWaterMark, mWaterMarkColor, mLoadNetworkImageUseCache, mContentOverlayPhotoView, mViewPagerAdapter.getItemView());
        mContentOverlayPhotoView.setVisibility(View.VISIBLE);
        // The pager and indicator are made INVISIBLE rather than GONE, so they keep their layout
        // while only the overlay is seen during the transition.
        mViewPager.setVisibility(View.INVISIBLE);
        mPageIndicator.setVisibility(View.INVISIBLE);
    }

    private void hideContentOverlayView() {
        mContentOverlayPhotoView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mPageIndicator.setVisibility(View.VISIBLE);
    }

    private void setEnterSharedElementEnd() {
        if (!isFinishTransition()) {
            return;
        }
        // A fixed 500 ms delay, not tied to the transition actually ending, after which the pager
        // takes over from the overlay.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideContentOverlayView();
            }
        }, 500);
    }

    private void setEnterSharedElementCallback() {
        if (!isFinishTransition()) {
            return;
        }
        ActivityCompat.setEnterSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Runs each time elements are mapped, on enter and on return, so the overlay shows
                // the current page before the transition.
                showContentOverlayView();
                // Whatever names the framework proposed are replaced, so the single name
                // "IMG_PREVIEW" always maps to the overlay view.
                names.clear();
                names.add("IMG_PREVIEW");
                sharedElements.clear();
                sharedElements.put("IMG_PREVIEW", mContentOverlayPhotoView);
            }
        });
    }

    private boolean isFinishTransition() {
        // Shared-element transitions need API 21. Below that, this returns false even when the
        // flag is set, and the plain finish path is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mIsFinishTransition;
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the superclass calls with NBS instrumentation hooks.
        // Begin calls come before super and end calls after, so each hook brackets the framework
        // work.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before super.onStop, the reverse of onStart,
        // where the start is also reported before super.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
