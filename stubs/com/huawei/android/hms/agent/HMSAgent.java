// Stand-in for Huawei's HMSAgent: no HMS core on this host, so init remembers the application and has the push token issued.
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
        HwPushManager.issueToken();
        Log.i("HMSAgent", "init " + app.getPackageName());
        return true;
    }
}
