/*
 * Logs the outcome of a UV statistics request under the tag "Sharp"; it notifies the manager of
 * nothing.
 */
package com.calsalia.app.maia.sharp.manager;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class UvReportCallback implements Callback {

    final SharpManager sharpManager;

    UvReportCallback(SharpManager sharpManager) {
        this.sharpManager = sharpManager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("Sharp", "UV上报失败, " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is never read, so it is closed first to release the connection before logging.
        response.body().close();
        if (response.isSuccessful()) {
            Log.i("Sharp", "UV上报成功," + response.message());
        } else {
            Log.e("Sharp", "UV上报失败, " + response.code() + " " + response.message());
        }
    }
}
