// Stand-in for Tencent MTA's StatService: keeps custom events and page views in memory and logcat, sends nothing.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";
    private static final int MAX_EVENTS = 500;

    /** One recorded event: its id, kind ("event", "begin", "end", "page"), properties and duration. */
    public static class Event {
        public final String id;
        public final String kind;
        public final Properties properties;
        public final long durationMs;

        Event(String id, String kind, Properties properties, long durationMs) {
            this.id = id;
            this.kind = kind;
            this.properties = properties;
            this.durationMs = durationMs;
        }
    }

    private static Context appContext;
    private static String appKey;
    private static boolean started;
    private static Application lifecycleApp;
    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, Long> beginTimes = new HashMap<>();

    public static synchronized void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /** Records a page-begin and page-end event for each activity resumed and paused. */
    public static synchronized void registerActivityLifecycleCallbacks(Application application) {
        if (application == null || application == lifecycleApp) {
            return;
        }
        lifecycleApp = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) {
                trackCustomBeginKVEvent(a, "page:" + a.getClass().getName(), null);
            }
            @Override public void onActivityPaused(Activity a) {
                trackCustomEndKVEvent(a, "page:" + a.getClass().getName(), null);
            }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    public static synchronized boolean startStatService(Context context, String key, String sdkVersion) throws MtaSDkException {
        if (context == null) {
            throw new MtaSDkException("context is null");
        }
        if (TextUtils.isEmpty(key)) {
            throw new MtaSDkException("app key is empty");
        }
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        appKey = key;
        started = true;
        Log.i(TAG, "started, key=" + key + " sdk=" + sdkVersion);
        return true;
    }

    /**
     * The context argument is ignored, and the event is only added to an in-memory list and
     * logcat; Tencent MTA's StatService instead reports custom events to its statistics service.
     */
    public static void trackCustomKVEvent(Context context, String id, Properties properties) {
        record(id, "event", properties, 0);
    }

    public static void trackCustomBeginKVEvent(Context context, String id, Properties properties) {
        synchronized (StatService.class) {
            beginTimes.put(id, SystemClock.elapsedRealtime());
        }
        record(id, "begin", properties, 0);
    }

    /** An end without a begin is recorded with duration -1. */
    public static void trackCustomEndKVEvent(Context context, String id, Properties properties) {
        Long begin;
        synchronized (StatService.class) {
            begin = beginTimes.remove(id);
        }
        record(id, "end", properties, begin == null ? -1 : SystemClock.elapsedRealtime() - begin);
    }

    private static synchronized void record(String id, String kind, Properties properties, long durationMs) {
        if (id == null) {
            return;
        }
        // At 500 stored events the oldest is dropped before the new one is added, so the list
        // keeps the latest 500; nothing is ever uploaded.
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        Properties copy = properties == null ? null : (Properties) properties.clone();
        events.add(new Event(id, kind, copy, durationMs));
        if (StatConfig.isDebugEnable()) {
            Log.d(TAG, kind + " " + id + " " + (copy == null ? "" : copy) + (durationMs != 0 ? " " + durationMs + "ms" : ""));
        }
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
