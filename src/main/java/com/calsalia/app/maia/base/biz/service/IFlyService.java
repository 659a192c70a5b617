/*
 * Declares voice features: enableIFlyAudio with the Application, then recording with text
 * recognition, or text recognition alone, for a FragmentActivity. Results come to
 * AudioIFlyCallback as text in onSubmit or as an error code and message in onError.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IFlyService extends IProvider {

    /**
     * 开启科大讯飞语音尊文件识别
     *
     * @param app
     */
    public void enableIFlyAudio(Application app);

    public void startRecordAndTextRecognition(FragmentActivity activity, AudioIFlyCallback callback);

    public void startRecordAndTextRecognition(FragmentActivity activity, String audioEncodingExtension, AudioIFlyCallback callback);

    public void startTextRecognition(FragmentActivity activity, AudioIFlyCallback callback);


    interface AudioIFlyCallback {
        void onCancel();

        void onError(int errorCode, String errorMessage);

        /**
         * Carries recognized text, while onSummit in AudioService carries a file path.
         */
        void onSubmit(String text);

        void onAudioStart();

        void onAudioEnd(String sessionId);
    }

}
