/*
 * Collects analytics events into SharpCacheEventModel records and uploads them. Cached writes go
 * to SharpCacheTypeOfEvent on the executor, and each write then runs reportIfNeeded, which takes
 * the whole cache out and hands it to report. report builds the compressed body, stamps the
 * request time and posts it with the device headers from newRequest; the callback is given this
 * manager and the batch, and notifyReportEventFail puts a failed batch back. Durations are timed
 * between begin and end calls keyed by event id, and UV records are posted separately as plain
 * JSON.
 */
package com.calsalia.app.maia.sharp.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfEvent;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfRequest;
import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.env.SharpEnvSettings;
import com.calsalia.app.maia.sharp.env.SharpEnvironmentType;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.calsalia.app.maia.sharp.util.SharpExecutorUtils;
import com.calsalia.app.maia.sharp.util.SharpGZIPUtils;
import com.calsalia.app.maia.sharp.util.SharpNetRequestUtils;
import com.calsalia.app.maia.sharp.util.SharpPhoneUtils;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Event reports: each event is cached, and the cache is sent as one gzip JSON batch once it reaches
 * the content-length threshold or the interval since the last send has passed. Immediate events are
 * sent at once and cached only when that send fails. Cache work runs on SharpExecutorUtils' single
 * thread, in call order.
 */
public class SharpManager {
    private static final String TAG = "Sharp";
    private static final String SDK_VERSION = "3.2.2.8";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client, built through the NBS instrumentation builder, serves both batch and UV calls,
     * so they share its connection pool.
     */
    private final OkHttpClient client = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder());
    /**
     * Start times keyed by eventID, in a concurrent map because begin and end run on the caller's
     * threads rather than the executor. A second begin for the same id overwrites the earlier
     * start.
     */
    private final Map<String, Long> durationStarts = new ConcurrentHashMap<>();

    private SharpManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final SharpManager INSTANCE = new SharpManager();
    }

    public static SharpManager getInstance() {
        return Holder.INSTANCE;
    }

    public void writeEvent(String eventID, long version, String key, String value, Map<String, Object> map) {
        writeEvent(eventID, version, null, null, key, value, map);
    }

    public void writeEvent(String eventID, long version, String tag, String tagValue, String key, String value, Map<String, Object> map) {
        // The model, including its event time, is built on the calling thread, so the recorded
        // time is the call time and not the time the executor reaches it.
        final SharpCacheEventModel model = createModel(tag, tagValue, eventID, key, value, version, map);
        SharpExecutorUtils.submit(() -> {
            SharpCacheTypeOfEvent.savePreSummitData(model);
            reportIfNeeded();
        });
    }

    public void writeEventImmediately(String tag, String tagValue, String eventID, String key, String value, long version, Map<String, Object> map) {
        final SharpCacheEventModel model = createModel(tag, tagValue, eventID, key, value, version, map);
        // Immediate events skip the cache and both thresholds. report still stamps the last
        // request time, which also pushes back the next interval send.
        SharpExecutorUtils.submit(() -> report(Collections.singletonList(model)));
    }

    public void writeEventImmediately(String eventID, String key, String value, Map<String, Object> map) {
        writeEventImmediately(null, null, eventID, key, value, 0L, map);
    }

    public void writeEventImmediately(String tag, String eventID, String key, String value, Map<String, Object> map) {
        writeEventImmediately(tag, null, eventID, key, value, 0L, map);
    }

    public void beginEventDuration(String eventID) {
        if (eventID != null) {
            durationStarts.put(eventID, System.currentTimeMillis());
        }
    }

    /**
     * Writes the event with the time since beginEventDuration of the same eventID; without a begin it
     * is dropped.
     */
    public void endEventDuration(String eventID, String tag, String tagValue, Map<String, Object> map) {
        // remove pairs one begin with at most one end; a null eventID or a second end finds no
        // start.
        Long start = eventID == null ? null : durationStarts.remove(eventID);
        if (start == null) {
            Log.e(TAG, "endEventDuration without beginEventDuration: " + eventID);
            return;
        }
        // Example: a begin at 1000 ms and an end at 3500 ms give durations of 2500, with the start
        // time set to 1000.
        final SharpCacheEventModel model = createModel(tag, tagValue, eventID, null, null, System.currentTimeMillis() - start, map);
        model.setStartTime(start);
        SharpExecutorUtils.submit(() -> {
            SharpCacheTypeOfEvent.savePreSummitData(model);
            reportIfNeeded();
        });
    }

    public void setThresholdOfContentLength(long count) {
        SharpGlobalConfig.setThresholdOfContentLength(count);
    }

    public void setThresholdOfInterval(long minutes) {
        // Minutes to milliseconds, in long arithmetic: 5 becomes 300000.
        SharpGlobalConfig.setThresholdOfInterval(minutes * 60 * 1000);
    }

    /**
     * Sends the user-visit record (device id and account under the APM key) to the UV endpoint.
     */
    public void writeUVEvent(String eventID, String key, String oa) {
        Map<String, Object> params = new HashMap<>();
        params.put("eid", eventID);
        params.put(SharpNetRequestUtils.PARAM_MAIA_DEVICE_ID, key);
        params.put("oa", oa);
        params.put("ct", System.currentTimeMillis());
        SharpEnvironmentType env = SharpEnvironmentType.get();
        Request.Builder builder = newRequest(env.getUVStatisticsUri(), env.getUVStatisticsApiKey())
                .post(RequestBody.create(MEDIA_TYPE_JSON, SharpGlobalConfig.GSON.toJson(params)));
        // Unlike batches, the UV record is neither compressed nor cached; it is built on the
        // caller's thread and OkHttp runs the call asynchronously.
        client.newCall(builder.build()).enqueue(new UvReportCallback(this));
    }

    /**
     * A failed batch goes back into the cache for the next send.
     */
    void notifyReportEventFail(String message, List list) {
        Log.e(TAG, "上报失败, " + message);
        // Re-caching goes through the executor, so it cannot interleave with a reportIfNeeded that
        // is reading or deleting the cache.
        SharpExecutorUtils.submit(() -> SharpCacheTypeOfEvent.savePreSummitData((List<SharpCacheEventModel>) list));
    }

    void notifyReportEventSuccess() {
        Log.i(TAG, "上报成功");
    }

    String uncompressResponseBody(InputStream inputStream) {
        return SharpGZIPUtils.uncompressResponseBody(inputStream);
    }

    /**
     * The tag is the module (cpf) and its value the module version (pv). The model has no field for
     * an event version: the only caller that passes one gives the page's load time, so it goes to
     * the durations (bt/et).
     */
    private SharpCacheEventModel createModel(String tag, String tagValue, String eventID, String key, String value,
                                             long version, Map<String, Object> map) {
        SharpCacheEventModel model = new SharpCacheEventModel();
        model.setEventName(eventID);
        model.setSourceTag(tag);
        model.setComponentVersion(tagValue);
        model.setExtKey(key);
        model.setOtherExtKey(value);
        model.setDurations(version);
        if (map != null) {
            model.getEventMapping().putAll(map);
        }
        model.setEventTime(System.currentTimeMillis());
        return model;
    }

    private void reportIfNeeded() {
        // Either condition triggers a send. With an interval of 300000 ms, a write 300001 ms after
        // the last send flushes the whole cache even if it holds a single event.
        boolean full = SharpCacheTypeOfEvent.getPreSummitDataContentLength() >= SharpGlobalConfig.getThresholdOfContentLength();
        boolean due = System.currentTimeMillis() - SharpCacheTypeOfRequest.getLastRequestTime() >= SharpGlobalConfig.getThresholdOfInterval();
        if (full || due) {
            List<SharpCacheEventModel> list = SharpCacheTypeOfEvent.getPreSummitDataList();
            // The batch is deleted before it is sent, so the next check does not pick up the same
            // events while this request is in flight.
            SharpCacheTypeOfEvent.deletePreSummitData(list);
            report(list);
        }
    }

    private void report(List<SharpCacheEventModel> list) {
        byte[] body = SharpNetRequestUtils.buildCompressedRequestBody(list);
        // When no body can be built, nothing is sent and the request time is left unchanged.
        if (body == null) {
            return;
        }
        // Stamped when the request is queued, not when it succeeds, so a failed send still
        // restarts the interval.
        SharpCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis());
        SharpEnvironmentType env = SharpEnvironmentType.get();
        Request.Builder builder = newRequest(env.getDataUploadUri(), env.getApiKey())
                .header(SharpNetRequestUtils.PARAM_MAIA_CONTENT_ENCODING, "gzip")
                .post(RequestBody.create(MEDIA_TYPE_JSON, body));
        Callback callback = new SharpReportCallback(this, list);
        client.newCall(builder.build()).enqueue(callback);
    }

    private Request.Builder newRequest(String uri, String apiKey) {
        Context context = SharpGlobalConfig.getApplicationContext();
        // SharpEnvSettings resolves the environment's uri into the final URL. Every request
        // carries the app key, gzip accept encoding, brand, model, OS release, screen size as
        // width*height, device id, platform and SDK version.
        Request.Builder builder = new Request.Builder().url(SharpEnvSettings.getInstance().resolve(uri))
                .header(SharpNetRequestUtils.PARAM_MAIA_APP_KEY, SharpGlobalConfig.getAppKey())
                .header(SharpNetRequestUtils.PARAM_MAIA_ACCEPT_ENCODING, "gzip")
                .header(SharpNetRequestUtils.PARAM_MAIA_BRAND, Build.BRAND)
                .header(SharpNetRequestUtils.PARAM_MAIA_MODEL, Build.MODEL)
                .header(SharpNetRequestUtils.PARAM_MAIA_OS_VERSION, Build.VERSION.RELEASE)
                .header(SharpNetRequestUtils.PARAM_MAIA_SCREEN_SIZE, SharpPhoneUtils.getScreenWidthPixels(context)
                        + "*" + SharpPhoneUtils.getScreenHeightPixels(context))
                .header(SharpNetRequestUtils.PARAM_MAIA_DEVICE_ID, SharpPhoneUtils.getDeviceId(context))
                .header(SharpNetRequestUtils.PARAM_MAIA_PLATFORM, SharpNetRequestUtils.PARAM_MAIA_ANDROID)
                .header(SharpNetRequestUtils.PARAM_MAIA_SDK_VERSION, SDK_VERSION);
        // The API key header is added only when the environment gives a non-empty key.
        if (!TextUtils.isEmpty(apiKey)) {
            builder.header(SharpNetRequestUtils.PARAM_MAIA_X_GAIA_API_KEY, apiKey);
        }
        // A failure reading package info only drops the two app version headers; the request is
        // still built and returned.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.header(SharpNetRequestUtils.PARAM_MAIA_APP_VERSION, String.valueOf(info.versionName))
                    .header(SharpNetRequestUtils.PARAM_MAIA_APP_BUILD_VERSION, String.valueOf(info.versionCode));
        } catch (Exception e) {
            Log.e(TAG, "package info: " + e.getMessage());
        }
        return builder;
    }
}
