// Stand-in for the SDK's audio module (recording and speech-to-text), absent from this program:
// every recording ends at once on the cancel path, so the bridge replies to the page.
package com.calsalia.app.maia.standin;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

@Route(path = BaseConstant.ServicePath.SERVICE_AUDIO)
public class AudioServiceImpl implements AudioService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void startRecord(FragmentActivity activity, AudioRecordCallback callback) {
        callback.onCancel();
    }

    @Override
    public void startRecord(FragmentActivity activity, String audioEncodingExtension, AudioRecordCallback callback) {
        callback.onCancel();
    }

    @Override
    public void startRecordAndTextRecognition(FragmentActivity activity, String token, AudioRecordCallback callback,
                                              AudioRecognitionCallback recognitionCallback) {
        startRecordAndTextRecognition(activity, token, null, callback, recognitionCallback);
    }

    @Override
    public void startRecordAndTextRecognition(FragmentActivity activity, String token, String audioEncodingExtension,
                                              AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback) {
        callback.onCancel();
        recognitionCallback.onResult(null, 1001, "已取消");
    }

    @Override
    public void stopRecord() {
    }
}
