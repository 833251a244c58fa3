// Stand-in for MiPush's MiPushClient: no Xiaomi push server here, so registration issues a regId locally and reports it to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    /** Issues the regId and sends the "register" command result to the app's PushMessageReceiver. */
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush appId=" + appId);
        synchronized (MiPushClient.class) {
            if (regId == null) {
                regId = "mi-" + UUID.randomUUID().toString().replace("-", "");
            }
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putExtra(PushMessageReceiver.EXTRA_ARGUMENT, getRegId(context))
                .putExtra(PushMessageReceiver.EXTRA_RESULT, 0L));
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }
}
