// Stand-in for the Zhuge analytics SDK (an outside analytics service, not served): keeps its settings and
// queues the tracked events in memory with the super properties merged in; flush empties the queue, nothing is sent.
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public String uploadUrl;
    public String backupUrl;
    public ZhugeParam param;
    public String userId;
    public Map<String, Object> userProperties;
    public final JSONObject superProperties = new JSONObject();
    public final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Long> started = new HashMap<>();

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void setUploadURL(String url, String backupUrl) {
        this.uploadUrl = url;
        this.backupUrl = backupUrl;
    }

    public void initWithParam(Context context, ZhugeParam param) {
        this.param = param;
    }

    public void setZGSeeEnable(boolean enable) {
    }

    /**
     * Empty in this stub, so no log output is turned on, unlike the real SDK, where openLog
     * enables its logging.
     */
    public void openLog() {
    }

    /**
     * The level is ignored here, whereas the real SDK uses it to set how much it logs.
     */
    public void setLogLevel(int level) {
    }

    public void identify(Context context, String uid, HashMap<String, Object> properties) {
        this.userId = uid;
        this.userProperties = properties;
    }

    public void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject();
            event.put("$eid", eventName);
            merge(event, superProperties);
            merge(event, properties);
            synchronized (events) {
                events.add(event);
            }
        } catch (Exception ignored) {
        }
    }

    public void startTrack(String eventName) {
        started.put(eventName, System.currentTimeMillis());
    }

    public void endTrack(String eventName, JSONObject properties) {
        Long begin = started.remove(eventName);
        if (begin == null) {
            return;
        }
        try {
            JSONObject all = new JSONObject();
            merge(all, properties);
            all.put("$dru", System.currentTimeMillis() - begin);
            track(null, eventName, all);
        } catch (Exception ignored) {
        }
    }

    public void setSuperProperty(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (Exception ignored) {
        }
    }

    public void flush(Context context) {
        synchronized (events) {
            events.clear();
        }
    }

    private static void merge(JSONObject target, JSONObject source) throws Exception {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
