package com.adsdk.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the third-party ad events the app reports, per app id, slot id and event type ("1": the
 * splash was opened).
 */
public class AdStatsReporter {
    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized void report(String appId, String slotId, String type) {
        String key = appId + "/" + slotId + "/" + type;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
        Log.d("AdsLog", "report appId=" + appId + " slotId=" + slotId + " type=" + type);
    }

    public static synchronized int getCount(String appId, String slotId, String type) {
        Integer count = counts.get(appId + "/" + slotId + "/" + type);
        return count == null ? 0 : count;
    }
}
