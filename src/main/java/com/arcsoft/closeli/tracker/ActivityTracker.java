/*
 * Stores, for each activity, the name of its latest lifecycle callback in a single
 * ResumedActivities. Each callback overwrites the previous name, destroy removes the entry, and
 * saving instance state changes nothing. getInstance creates the singleton under the class lock.
 * It registers the singleton for lifecycle callbacks only when IPCamApplication supplies a context
 * whose application context is an Application.
 */
package com.arcsoft.closeli.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.arcsoft.closeli.IPCamApplication;

/**
 * Records the last lifecycle step of every activity. It registers itself with the application on
 * first use; base activities may also report their steps directly.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;

    private final ResumedActivities resumedActivities = new ResumedActivities();

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
            Context context = IPCamApplication.getAppContext();
            // If no usable context exists on first use, registration is never retried, because
            // later calls find instance already set; the tracker then sees only steps reported to
            // it directly.
            if (context != null && context.getApplicationContext() instanceof Application) {
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    public ResumedActivities getResumedActivities() {
        return resumedActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        resumedActivities.put(activity, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        resumedActivities.put(activity, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities.put(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities.put(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        resumedActivities.put(activity, "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the entry, rather than storing "onActivityDestroyed", keeps getActivities
        // limited to activities that have not been destroyed.
        resumedActivities.remove(activity);
    }
}
