/*
 * Keeps one app-wide count of started activities and turns its edges into foreground and
 * background events: going from 0 to 1 sets ForegroundRestorer and calls onEnterForeground, and
 * going from 1 to 0 does the reverse. The count moves only after register is called with the
 * Application; the other lifecycle callbacks are left empty.
 */
package com.arcsoft.closeli.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.network.ForegroundRestorer;

/**
 * Counts the started activities: the first one to start brings the app to the foreground, the
 * last one to stop sends it to the background (ApplicationManager suspends it after a delay).
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleTracker INSTANCE = new LifecycleTracker();
    private int started;

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the start that lifts it from 0 to 1
        // signals the foreground; moving between two activities starts the new one before the old
        // one stops, so the count stays above 0.
        if (started++ == 0) {
            ForegroundRestorer.setForeground(true);
            ApplicationManager.getInstance().onEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard keeps a stop without a matching start from driving the count below
        // zero.
        if (started > 0 && --started == 0) {
            ForegroundRestorer.setForeground(false);
            ApplicationManager.getInstance().onEnterBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
