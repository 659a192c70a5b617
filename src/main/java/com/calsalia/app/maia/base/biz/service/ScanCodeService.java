/*
 * Declares a code-scanning service. Many openPage overloads launch the scan page with an optional
 * library type, supported code types, request code, URI and input-field text. Callback listeners
 * receive results, failures or cancel, and are managed with registerCallback, addCallback,
 * removeCallback and clearCallback. The service also builds code images as Bitmaps through
 * BuildBitmapCallback and lets callers pause, resume and close scanning.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.entity.BuildBitmapOption;

public interface ScanCodeService extends IProvider {

    String SCAN_SHOW_ALBUM = "1";//相册
    String SCAN_SHOW_MANUALLY_ENTER = "0";

    /**
     * 打开扫码页面，默认提供所有码
     */
    void openPage();

    /**
     * 打开扫码页面
     *
     * @param libraryType
     */
    void openPage(LibraryType libraryType);

    /**
     * 打开扫码页面
     *
     * @param supportType
     */
    void openPage(SupportType supportType);

    /**
     * 打开扫码页面
     *
     * @param libraryType
     * @param supportType
     */
    void openPage(LibraryType libraryType, SupportType supportType);

    /**
     * 扫码页面扫描结果回调
     */
    interface Callback {

        /**
         * 返回解析结果
         *
         * @param context
         * @param result
         */
        void onSuccess(Context context, MaiaResult result);

        /**
         * 如果支持相册解析，当相册打开时，需用户手动点击确定返回结果
         * 当在普通界面走该回调，如果onSuccess没有返回result，再调用此方法（若能保证两个方法其中之一会回调，可删除该回调方法）
         *
         * @param result
         */
        void onSuccess(MaiaResult result);

        /**
         * 返回失败信息
         *
         * @param context
         * @param errorCode
         * @param errorMsg  errorCode为0时，errorMsg可能为"相册权限未授权"、"加载图片失败"、"加载图片成功，但是没有结果"等，其他请查阅文档
         */
        void onFail(Context context, int errorCode, String errorMsg);

        /**
         * 如果支持相册解析，当相册打开时，返回失败信息
         * 当onFail(context,int,String)返回结果后，不会再回调此方法
         * 部分端可能不回调，请作兼容
         *
         * @param errorCode
         * @param errorMsg
         */
        void onFail(int errorCode, String errorMsg);


        /**
         * Called when the user leaves without a result; it takes no Context, unlike the first
         * onSuccess and onFail.
         */
        void onCancel();

    }

    /**
     * Result listener for buildBitmap, passed with each call instead of being registered like
     * Callback.
     */
    interface BuildBitmapCallback {

        void onSuccess(Bitmap bitmap);

        void onFail(int errorCode, String errorMsg);

    }

    /**
     * 注册扫码结果回调
     *
     * @param callback
     */
    void registerCallback(Callback callback);

    /**
     * Together with removeCallback and clearCallback, manages the Callback listeners; whether
     * registerCallback replaces or appends is up to the implementation.
     */
    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void clearCallback();

    void buildBitmap(String content, MaiaBarcodeFormat maiaBarcodeFormat, BuildBitmapCallback callback);

    /**
     * Adds a BuildBitmapOption to the three-argument form.
     */
    void buildBitmap(String content, MaiaBarcodeFormat maiaBarcodeFormat, BuildBitmapOption option, BuildBitmapCallback callback);

    /**
     * 向外部提供暂停和启动解码器接口
     *
     */
    void onPauseScan();

    void onResumeScan();

    void closePage(LibraryType libraryType);

    /**
     * The overloads from here on extend the first four with a request code, a URI, or input-field
     * texts such as hint, title, button text, default content and length limits.
     */
    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String hintText);

    void openPage(SupportType supportType, int requestCode, String hintText);

    /**
     * text and hint are two separate strings here, while the preceding form has a single hintText.
     */
    void openPage(SupportType supportType, int requestCode, String text, String hint);

    void openPage(SupportType supportType, String uri);

    /**
     * @param libraryType
     * @param supportType
     * @param uri         uri格式（maia://maia)
     */
    void openPage(LibraryType libraryType, SupportType supportType, String uri);

    void openPage(LibraryType libraryType, String uri);

    /**
     * @param libraryType
     * @param supportType
     * @param requestCode SCAN_SHOW_MANUALLY_ENTER  = "0"(手动输入按钮);  SCAN_SHOW_ALBUM = "1"   (相册)
     * @param text
     */

    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String text, int maxLength);

    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String text, String hint);

    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String text, int maxLength, String hint);

    /**
     * defaultInputMaxLength is a String, unlike the int maxLength of the next form, which also
     * keeps the String.
     */
    void openPage(SupportType supportType, String pageTitle, String hintText, String defaultInputMaxLength, String buttonText);

    void openPage(SupportType supportType, String pageTitle, String hintText, String defaultInputMaxLength, int maxLength);

    /**
     * The order is buttonText, then int maxLength, then defaultContent; with several String
     * parameters in a row, swapped arguments still compile.
     */
    void openPage(SupportType supportType, String pageTitle, String hintText, String buttonText, int maxLength, String defaultContent);

    void openPage(SupportType supportType, String pageTitle, String hintText, String defaultContent);

    /**
     * Widest request-code forms: hint and hint1 are separate strings, and the last overload adds
     * buttonText.
     */
    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String title, int maxLength, String hint, String hint1, String defaultText);

    void openPage(LibraryType libraryType, SupportType supportType, int requestCode, String title, int maxLength, String hint, String hint1, String defaultText, String buttonText);

}
