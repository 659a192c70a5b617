// Stand-in for the SDK's video module (player, recorder, transcoder, continuous camera), absent from
// this program: each call answers its callback's failure or cancel path at once (the continuous camera:
// no photos taken).
package com.calsalia.app.maia.standin;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

import java.util.List;

@Route(path = BaseConstant.ServicePath.SERVICE_VIDEO_KIT)
public class VideoServiceImpl implements VideoService {
    private static final int ABSENT = 1000;

    @Override
    public void init(Context context) {
    }

    @Override
    public void openVideoPlayback(String url, String title, String cover, MaiaVideoPlaybackCallback callback) {
        callback.onFailPermission();
    }

    @Override
    public void openVideoRecording(int maxDuration, MaiaVideoRecordingCallback callback) {
        callback.onCancel();
    }

    @Override
    public void openVideoRecording(String path, int maxDuration, boolean lowPower, MaiaVideoRecordingCallback callback) {
        callback.onCancel();
    }

    @Override
    public void compressVideo(String path, int needDelete, MaiaVideoCompressCallback callback) {
        callback.onFail(ABSENT, "video module absent");
    }

    @Override
    public void openCameraContinuously(List<Uri> fileUri, int count, MaiaCameraContinuouslyCallback callback) {
        callback.onSuccess(null);
    }
}
