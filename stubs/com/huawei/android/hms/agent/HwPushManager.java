// Stand-in for the Huawei push token holder: HMS, which issues the token, is not on this host, so there is none.
package com.huawei.android.hms.agent;

public final class HwPushManager {
    public static String getToken() {
        return null;
    }
}
