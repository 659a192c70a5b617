/*
 * Declares image preview and editing. initImage takes an ImageConfig. Preview pages open from a
 * Context, or from a View with a shared element callback, and there are also a preview edit page
 * opened with a request code and an edit page. Preview and edit events go to the callbacks given
 * to registerImagePreviewCallback and registerImageEditCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.image.ImageConfig;

import java.io.File;

/**
 * 图片操作能力
 */
public interface ImageService extends IProvider {

    void initImage(Context context, ImageConfig config);

    void openImagePreviewPage(Context context, Bundle bundle);

    /**
     * Takes a View instead of a Context, with a callback that maps an image index to its source
     * view for the transition.
     */
    void openImagePreviewPage(View v, Bundle bundle, ImagePreviewSharedElementCallback imagePreviewSharedElementCallback);

    void registerImagePreviewCallback(ImagePreviewCallback callback);

    /**
     * Takes an Activity and a request code, like a page opened for a result; clipEnable switches
     * clipping.
     */
    void openImagePreviewEditPage(boolean clipEnable, Activity activity, Bundle bundle, int editRequestCode);

    void openImageEditPage(Context context, Bundle bundle);

    void registerImageEditCallback(ImageEditCallback callback);

    interface ImagePreviewCallback {

        void onOpenPageSuccess();

        void onOpenPageFail(int errorCode, String msg);

        /**
         * Reports the index of the selected image, the same kind of index that findSourceView
         * takes.
         */
        void onSelectImage(int index);
    }

    interface ImageEditCallback {

        //点击剪切按钮
        void onClipModeClick(View view);

        //点击文字按钮
        void onTextModeClick(View view);

        //点击打码按钮
        void onMosaicModeClick(View view);

        //点击涂鸦按钮
        void onDoodleModeClick(View view);

        //页面关闭
        void onPageClosed(File file);

    }

    interface ImagePreviewSharedElementCallback {
        //返回图片位置对应的源view，可用于转场动画
        View findSourceView(int index);
    }

}
