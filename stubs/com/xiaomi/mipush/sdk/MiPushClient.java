// Stand-in for MiPush's MiPushClient: no Xiaomi push server here, so registration is only logged and no regId is issued.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        e_2.log("registerPush appId=" + appId + ", no push server on this host");
    }

    public static String getRegId(Context context) {
        return null;
    }
}
