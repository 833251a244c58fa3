// Stand-in for MiPush's PushMessageReceiver: the app's callbacks for push messages and command results.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Unlike MiPush, which passes pass-through and notification messages to their callbacks, this
 * stub's onReceive only handles command-result broadcasts, so those callbacks are never called
 * here.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENT = "argument";
    static final String EXTRA_RESULT = "result";

    /** The push client's command results arrive as broadcasts and go on to onCommandResult. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && intent.hasExtra(EXTRA_COMMAND)) {
            String arg = intent.getStringExtra(EXTRA_ARGUMENT);
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    arg == null ? null : Collections.singletonList(arg), intent.getLongExtra(EXTRA_RESULT, -1));
            onReceiveRegisterResult(context, message);
            onCommandResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
