package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;

import java.util.List;

/**
 * Every share method takes appId first. sceneType and compressThumbType are plain ints with no
 * constants declared here. Since sceneType comes before compressThumbType in each signature,
 * swapping the two still compiles.
 */
public interface ShareService extends IProvider {
    /**
     * 注册微信:视频或音频（小程序）分享
     *
     * @param context
     * @param appId   appId
     */
    void registerWxApp(Context context, String appId);

    /**
     * 注册企业微信
     *
     * @param context
     */
    public void registerWWApp(Context context, String agentId, String corpId, String secret);

    /**
     * 分享音频
     *
     * @param audioUrl          音频网址
     * @param bitmapThumb       本地缩略图
     * @param title             音频标题
     * @param sceneType         分享渠道标志
     * @param compressThumbType 是否压缩截图
     * @param onShareListener   分享回调
     */
    void shareAudio(String appId, String audioUrl, Bitmap bitmapThumb, String title, int sceneType, int compressThumbType, OnShareListener onShareListener);

    /**
     * 分享视频
     *
     * @param videoUrl          视频网址
     * @param bitmapThumb       本地缩略图
     * @param title             视频标题
     * @param sceneType         分享渠道标志
     * @param compressThumbType 是否压缩截图
     * @param onShareListener   分享回调
     */
    void shareVideo(String appId, String videoUrl, Bitmap bitmapThumb, String title, int sceneType, int compressThumbType, OnShareListener onShareListener);

    /**
     * 分享图片
     *
     * @param bitmap            网络图片
     * @param bitmapThumb       本地缩略图
     * @param sceneType         将此信息分享到哪里
     * @param compressThumbType 是否压缩截图
     * @param onShareListener   分享回调
     */
    void shareImage(String appId, Bitmap bitmap, Bitmap bitmapThumb, int sceneType, int compressThumbType, OnShareListener onShareListener);

    /**
     * 分享文字
     *
     * @param text              输一些文本内容
     * @param sceneType         将此信息分享到哪里
     * @param compressThumbType 是否压缩截图
     * @param onShareListener   分享回调
     */
    void shareText(String appId, String text, int sceneType, int compressThumbType, OnShareListener onShareListener);

    /**
     * 分享网页
     *
     * @param url               网页链接，或者本地文件
     * @param bitmapThumb       本地缩略图
     * @param title             标题
     * @param sceneType         将此信息分享到哪里
     * @param compressThumbType 是否压缩截图
     * @param onShareListener   分享回调
     */
    void shareWeb(String appId, String url, Bitmap bitmapThumb, String title, int sceneType, int compressThumbType, OnShareListener onShareListener);

    /**
     * 分享小程序
     *
     * @param webUrl              兼容不支持小程序的版本的网页链接
     * @param bitmapThumb         缩略图
     * @param miniAppPath         小程序页面的路径
     * @param shareTitle          标题
     * @param sceneType           将此信息分享到哪里
     * @param miniAppVersionCode  小程序的版本
     * @param userNameAndSecret   如果是企业微信是userName,如果是微信是secret
     * @param onShareListener     分享回调
     */
    void shareMiniApp(String appId, String webUrl, Bitmap bitmapThumb, String miniAppPath, String shareTitle, int sceneType, int miniAppVersionCode,
                      String userNameAndSecret,
                      OnShareListener onShareListener);

    /**
     * 弹出分享选择弹框
     *
     * @param childFragmentManager
     * @param shareModel
     * @param onShareListener
     */
    void showShare(final FragmentActivity childFragmentManager, final ShareModel shareModel, final OnShareListener onShareListener);

    /**
     * 分享
     *
     * @param shareModel     模型
     * @param onShareListener 分享监听
     */
    void share(ShareModel shareModel, OnShareListener onShareListener);

    /**
     * 返回结果为true，则安装了应用，分享成功
     *
     * @param shareTo 检查安装某应用
     * @return 是否安装应用
     */
    boolean isInstallApp(int shareTo, OnShareListener onShareListener);


    /**
     * This showShare form takes a mini app id and a List<Integer> of targets instead of a
     * ShareModel. The targets are boxed Integers, so the list can hold null entries. isInstallApp,
     * by contrast, takes a single int under the same shareTo name.
     */
    void showShare(FragmentActivity shareActivity, String miniAppId, List<Integer> shareTo, OnShareListener onShareListener);
}
