package com.arcsoft.closeli.tracker;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The live activities and, for each, the name of the last lifecycle callback it went through (for
 * example "onActivityResumed"). Activities are held weakly.
 */
public class ResumedActivities {
    private final Map<Activity, String> states = new WeakHashMap<>();

    synchronized void put(Activity activity, String callback) {
        states.put(activity, callback);
    }

    synchronized void remove(Activity activity) {
        states.remove(activity);
    }

    /**
     * A snapshot copy; changing it does not touch the tracker.
     */
    public synchronized HashMap<Activity, String> getActivities() {
        return new HashMap<>(states);
    }
}
