// Stand-in for the Huawei push token holder: HMS is not on this host, so a token is issued locally once HMSAgent.init has connected.
package com.huawei.android.hms.agent;

import java.util.UUID;

public final class HwPushManager {
    private static String token;

    static synchronized void issueToken() {
        if (token == null) {
            token = "hms-" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The push token, or null before HMS was initialised. */
    public static synchronized String getToken() {
        return token;
    }
}
