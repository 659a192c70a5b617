package com.calsalia.app.maia.base.biz.service;

import android.net.Uri;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/**
 * 视频服务
 */
public interface VideoService extends IProvider {

    /**
     * 打开云播放页面
     *
     * @param url                  视频地址
     * @param title                视频标题
     * @param cover                视频封面
     * @param videoPlaybackCallback 视频播放的回调
     */
    void openVideoPlayback(String url, String title, String cover, MaiaVideoPlaybackCallback videoPlaybackCallback);

    /**
     * 视频播放状态回调
     */
    interface MaiaVideoPlaybackCallback {
        void onSuccess();
        /**
         * The playback callback has no general failure method, only this permission case.
         */
        void onFailPermission();
    }

    /**
     * 录制视频的回调
     */
    interface MaiaVideoRecordingCallback {
        /**
         * 消息
         *
         * @param path
         * @param url  文件路径
         */
        void onSuccess(String path, String url);

        /**
         * Carries a numeric code and a message. A permission denial has its own method instead.
         */
        void onFail(int code, String message);

        void onFailPermission();
        /**
         * 取消录制
         */
        void onCancel();
    }
    /**
     * 压缩视频的回调
     */
    interface MaiaVideoCompressCallback {
        /**
         * 开始转码
         */
        void onStart();

        /**
         * 转码成功回调
         *
         * @param path
         */
        void onSuccess(String path);

        /**
         * 失败回调
         */
        void onFailFileNoFind();

        /**
         * 转码进度回调
         *
         * @param current
         * @param total
         */
        void onProgress(float current, float total);

        /**
         * Compression failure arrives by one of three paths: a missing file, permission denial, or
         * a coded failure.
         */
        void onFailPermission();

        void onFail(int code, String message);
    }

    /**
     * 视频录制
     *
     * @param maxDuration                最大录制时长
     * @param maiaVideoRecordingCallback 录制结果回调
     */
    void openVideoRecording(int maxDuration, MaiaVideoRecordingCallback maiaVideoRecordingCallback);

    /**
     * 视频录制
     *
     * @param path                       自定义视频地址（目前不可传路径）
     * @param maxDuration                最大录制时长
     * @param lowPower                   是否省电模式
     * @param maiaVideoRecordingCallback 录制结果回调
     */
    void openVideoRecording(String path, int maxDuration, boolean lowPower, MaiaVideoRecordingCallback maiaVideoRecordingCallback);

    /**
     * 视频转码
     *
     * @param path
     * @param needDelete               是否需要删除源文件
     * @param maiaVideoCompressCallback
     */
    void compressVideo(String path, int needDelete, MaiaVideoCompressCallback maiaVideoCompressCallback);

    /**
     * （拍摄）
     *
     * @param fileUri
     * @param count
     * @param maiaCameraContinuouslyCallback 回调
     */
    void openCameraContinuously(List<Uri> fileUri, int count, MaiaCameraContinuouslyCallback maiaCameraContinuouslyCallback);

    /**
     * The result is a List<Uri>, the same type as the fileUri argument of openCameraContinuously.
     */
    interface MaiaCameraContinuouslyCallback {
        void onSuccess(List<Uri> fileUri);
        void onFailPermission();
    }
}
