/*
 * Turns the result of an event-upload request into a call on the manager: success only when the
 * decompressed JSON body carries code "200", otherwise failure with the message and the batch that
 * was sent.
 */
package com.calsalia.app.maia.sharp.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.model.SharpReportResultModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SharpReportCallback implements Callback {

    final SharpManager sharpManager;
    final List list;

    SharpReportCallback(SharpManager sharpManager, List list) {
        this.sharpManager = sharpManager;
        this.list = list;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        sharpManager.notifyReportEventFail(e.getMessage(), list);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Any exception here, such as a missing body, a decompression or parse error, or a
            // null parsed model, is reported as a failure with its message.
            String body = sharpManager.uncompressResponseBody(response.body().byteStream());
            SharpReportResultModel model = (SharpReportResultModel) NBSGsonInstrumentation.fromJson(new Gson(), body, SharpReportResultModel.class);
            if (TextUtils.equals(model.getCode(), String.valueOf(200))) {
                sharpManager.notifyReportEventSuccess();
            } else {
                sharpManager.notifyReportEventFail(model.getMessage(), list);
            }
        } catch (Exception e) {
            sharpManager.notifyReportEventFail(e.getMessage(), list);
        }
    }
}
