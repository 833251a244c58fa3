// Stand-in for Huawei's HMSAgent: no HMS core on this host, so init only remembers the application.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.util.Log;

public final class HMSAgent {
    private static Application application;

    public static synchronized boolean init(Application app) {
        if (app == null) {
            return false;
        }
        application = app;
        Log.i("HMSAgent", "init " + app.getPackageName());
        return true;
    }
}
