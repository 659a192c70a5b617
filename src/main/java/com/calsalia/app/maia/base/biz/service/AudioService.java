/*
 * Declares audio recording for a FragmentActivity. Some overloads also run text recognition with a
 * token, and some take an audio encoding extension. Recording events go to AudioRecordCallback and
 * recognition results go to AudioRecognitionCallback.
 */
package com.calsalia.app.maia.base.biz.service;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface AudioService extends IProvider {
    void startRecord(FragmentActivity activity, AudioRecordCallback callback);
    void startRecord(FragmentActivity activity, String audioEncodingExtension, AudioRecordCallback callback);
    /**
     * Needs both callbacks: one gets the recording events and the other gets the recognized text
     * with a code and message.
     */
    void startRecordAndTextRecognition(FragmentActivity activity, String token, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback);
    void startRecordAndTextRecognition(FragmentActivity activity, String token, String audioEncodingExtension, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback);
    void stopRecord();

    /**
     * 语音识别回调
     */
    interface AudioRecognitionCallback {
        void onResult(String text, int code, String message);
    }

    /**
     * 录音回调
     */
    interface AudioRecordCallback {
        void onCancel();

        /**
         * onSummit, spelled this way, is the name implementers must override; it gives the file
         * path, the length in seconds and the session id.
         */
        void onSummit(String filePath, int seconds, String sessionId);

        void onAudioStart();

        /**
         * Gets the same session id that onSummit carries.
         */
        void onAudioEnd(String sessionId);
    }
}
