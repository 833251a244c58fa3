// Stand-in for Tencent Bugly's CrashReport: logs uncaught crashes locally instead of uploading them.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static volatile String appId;

    /** Remembers the app id and chains a handler that logs any uncaught exception before the old one runs. */
    public static synchronized void initCrashReport(Context context, String id, boolean debug) {
        if (appId != null) {
            return;
        }
        appId = id;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in thread " + t.getName() + " (app " + appId + ")", e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        Log.i(TAG, "initCrashReport appId=" + id + " debug=" + debug);
    }
}
