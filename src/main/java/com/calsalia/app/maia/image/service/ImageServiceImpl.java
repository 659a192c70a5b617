/*
 * Routes image requests to ARouter pages for preview, edit-mark and preview-edit, but only after
 * initImage has stored the config, started Fresco and set the static ready flag. Both preview
 * openers check the bundle's path list and start index. On failure they report through the
 * callback held in ImageBundleContainer and then clear it. The shared-element opener tags each
 * launch with a timestamp. It installs an exit callback on the host activity that, on return,
 * reads the IMGLocationManager event for that tag and may remap the shared element to the view of
 * the image shown last.
 */
package com.calsalia.app.maia.image.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.image.common.ImageConfigManager;
import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;
import com.calsalia.app.maia.image.preview.manager.IMGLocationManager;
import com.calsalia.app.maia.image.store.ImageBundleContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 业务组件-接口具体实现类
 */
@Route(path = BaseConstant.ServicePath.SERVICE_IMAGE)
public class ImageServiceImpl implements ImageService {

    /**
     * Static, so it is shared by every instance; each open method returns silently while it is
     * false.
     */
    public static boolean mServiceInit = false;

    /**
     * Does nothing; the work happens in initImage.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initImage(Context context, ImageConfig config) {
        // Marks the service ready before the config and Fresco setup below run.
        mServiceInit = true;
        ImageConfigManager.getInstance().init(config);
        //初始化Fresco
        Fresco.initialize(context);
    }

    @Override
    public void openImagePreviewPage(Context context, Bundle bundle) {
        // An uninitialized service sends no failure callback and leaves any registered callback in
        // place.
        if (!mServiceInit) return;
        // An empty bundle lets the path-list check below report the failure rather than fail on
        // null.
        if (null == bundle) {
            bundle = new Bundle();
        }
        // Read once here and may be null; each failure branch checks it before use.
        ImagePreviewCallback imagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();
        ArrayList<String> photoPathList = bundle.getStringArrayList("image_preview_path_list");
        if (photoPathList == null || photoPathList.isEmpty()) {//判空
            if (null != imagePreviewCallback) {
                imagePreviewCallback.onOpenPageFail(1000, "This photoPathList parameter cannot be empty");
            }
            // Cleared after a failure whether or not a callback was registered.
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        // Bundle.getInt gives 0 when the key is absent, so a missing index opens the first image.
        // With 3 paths, only 0, 1 and 2 pass; -1 or 3 fail.
        int startSize = bundle.getInt("image_preview_start_page_index");
        if (startSize < 0 || startSize >= photoPathList.size()) {//角标判断
            if (null != imagePreviewCallback) {
                imagePreviewCallback.onOpenPageFail(1000,
                        "This startPageIndex parameter may throw indexoutofboundsexception");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        // Custom animation with resources 0, 0, and image_use_finish_transition false, unlike the
        // true sent by the shared-element variant; on success the callback is not cleared here.
        ARouter.getInstance()
                .build("/maia_image/page/preview")
                .with(bundle)
                .withBoolean("image_use_finish_transition", false)
                .withOptionsCompat(ActivityOptionsCompat.makeCustomAnimation(context, 0, 0))
                .navigation(context);
    }


    /**
     * 共享元素方式 打开图片预览页面
     *
     * @param view        点击的view 需要获取起始位置
     * @param bundle      初始化需要图片所传的参数 与之前一致
     * @param sharecallBack 图片预览关闭后需要寻找到对应的view时，返回该项事件
     */
    @Override
    public void openImagePreviewPage(View view, Bundle bundle, final ImagePreviewSharedElementCallback sharecallBack) {
        if (!mServiceInit) return;
        // Below API 21 the view is used only for its context, and no tag or exit callback is set
        // up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //版本 < 21版本直接进行跳转
            openImagePreviewPage(view.getContext(), bundle);
            return;
        }

        if (null == bundle) {
            bundle = new Bundle();
        }
        //在回调方法中用于记录图片进入点和退出点的位置
        final String tag = String.valueOf(System.currentTimeMillis());
        ImagePreviewCallback imagePreviewCallback = ImageBundleContainer.getInstance().getImagePreviewCallback();

        //判空、角标 等进行判断
        ArrayList<String> photoPathList = bundle.getStringArrayList("image_preview_path_list");
        if (photoPathList == null || photoPathList.isEmpty()) {//判空
            if (null != imagePreviewCallback) {
                imagePreviewCallback.onOpenPageFail(1000, "This photoPathList parameter cannot be empty");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        int startSize = bundle.getInt("image_preview_start_page_index");
        if (startSize < 0 || startSize >= photoPathList.size()) {//角标判断
            if (null != imagePreviewCallback) {
                // This variant reports code 1001 for a bad index where the context variant reports
                // 1000.
                imagePreviewCallback.onOpenPageFail(1001,
                        "This startPageIndex parameter may throw indexoutofboundsexception");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        //通过view来寻找当前所在的activity 如果当前找到的view没有activity，需要在图片预览关闭的回调中给回调
        final Activity activity = ActivityUtils.findActivity(view);
        // A view with no host activity is reported with code -1.
        if (null == activity) {
            if (null != imagePreviewCallback) {
                imagePreviewCallback.onOpenPageFail(-1, "This activity has destroy");
            }
            ImageBundleContainer.getInstance().clearImagePreviewCallback();
            return;
        }

        //设置退出时的共享元素回调，返回时将共享元素映射到当前位置对应的view
        ActivityCompat.setExitSharedElementCallback(activity, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                //当图片预览返回时说回传tag到该页面，如果跟当前tag一致，在寻找相应的view
                IMGLocationEvent event = IMGLocationManager.getInstance().getLocationEvent(tag);
                // Remaps only when the user paged away from the start image, e.g. start 2, current
                // 4 asks findSourceView(4) for the view. If the event is missing or the positions
                // are equal, the default mapping is kept, and every path deletes the tag.
                if (null != event && event.getStartPosition() != event.getCurrentPosition()) {
                    if (null == sharecallBack) {
                        //如果外层没有进行设置，此处还是需要销毁该tag
                        IMGLocationManager.getInstance().deletedTag(tag);
                        return;
                    }
                    View targetView = sharecallBack.findSourceView(event.getCurrentPosition());
                    if (null == targetView) {
                        IMGLocationManager.getInstance().deletedTag(tag);
                        return;
                    }
                    // Both collections are replaced, so only the IMG_PREVIEW name, which matches
                    // the transition name used at launch, maps to the target view.
                    names.clear();
                    names.add("IMG_PREVIEW");
                    sharedElements.clear();
                    sharedElements.put("IMG_PREVIEW", targetView);
                    //执行一次之后进行销毁该tag
                    IMGLocationManager.getInstance().deletedTag(tag);
                    return;
                }
                IMGLocationManager.getInstance().deletedTag(tag);
            }
        });

        // Starts a scene transition from the clicked view under the IMG_PREVIEW name, navigating
        // from the activity found above.
        ARouter.getInstance()
                .build("/maia_image/page/preview")
                .with(bundle)
                .withString("image_preview_tag", tag)
                .withBoolean("image_use_finish_transition", true)
                .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "IMG_PREVIEW"))
                .navigation(activity);
    }

    @Override
    public void registerImagePreviewCallback(ImagePreviewCallback callback) {
        // The open methods read this stored callback and clear it after a failure.
        ImageBundleContainer.getInstance().registerImagePreviewCallback(callback);
    }

    @Override
    public void openImageEditPage(Context context, Bundle bundle) {
        // Unlike preview, the bundle is passed through unchecked, and a null bundle is not
        // replaced.
        if (!mServiceInit) return;
        ARouter.getInstance()
                .build("/maia_image/page/editMark")
                .with(bundle)
                .navigation(context);
    }

    @Override
    public void openImagePreviewEditPage(boolean autoEdit, Activity activity, Bundle bundle, int requestCode) {
        if (!mServiceInit) return;
        // autoEdit chooses the select-preview-edit route over plain preview-edit. The request code
        // makes ARouter start the page for a result delivered to this activity.
        ARouter.getInstance()
                .build(autoEdit ? "/maia_image/page/select_preview_edit" : "/maia_image/page/preview_edit")
                .with(bundle)
                .navigation(activity, requestCode);
    }

    @Override
    public void registerImageEditCallback(ImageEditCallback callback) {
        // Stored in the shared container; nothing in this class reads it back.
        ImageBundleContainer.getInstance().registerImageEditCallback(callback);
    }
}
