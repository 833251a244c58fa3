/*
 * Receives MiPush SDK callbacks and keeps the registration state for MiPush in static fields.
 * initAppIdAndKey must run before registerMiPush, which passes those values to MiPushClient. A
 * successful "register" command result stores the reg id, sets the success flag and starts the
 * server registration in UpnsManager, which then reads the id back through getRegId. Pass-through
 * messages go out as an in-app local broadcast carrying JSON. A tapped notification opens
 * HWPushActivity with the message fields as extras.
 */
package com.arcsoft.closeli.upns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.HWPushActivity;
import com.arcsoft.closeli.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MiPushManager extends PushMessageReceiver {
    private static final String TAG = "MiPushManager";

    /**
     * Set only by a successful register command and never reset here, so it stays true for the
     * life of the process.
     */
    private static boolean mbIsRegisterSuccess;

    private static String APP_ID;
    private static String APP_KEY;

    /**
     * Both values stay null until this runs, and registerMiPush passes whatever is stored at that
     * moment.
     */
    public static void initAppIdAndKey(String app_id, String app_key) {
        APP_ID = app_id;
        APP_KEY = app_key;
    }

    public static void registerMiPush(Context context) {
        Logger.debug(TAG, "MiPush APP_ID is " + APP_ID);
        Logger.debug(TAG, "MiPush APP_KEY is " + APP_KEY);
        MiPushClient.registerPush(context.getApplicationContext(), APP_ID, APP_KEY);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.debug(TAG, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        Map<String, String> m = miPushMessage.getExtra();
        Logger.info(TAG, "处理小米推送通知：" + m);
        // The message body is added to the extras under "content", so the JSON holds both; an
        // extra that is itself named "content" is replaced by the body.
        m.put("content", miPushMessage.getContent());

        // LocalBroadcastManager delivers only to receivers registered in this process, under the
        // action "PUSH_NOTIFY".
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("PUSH_NOTIFY")
                        .putExtra("PUSH_NOTIFY_JSON_STRING", new JSONObject(m).toString()));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.debug(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());

        Map<String, String> m = miPushMessage.getExtra();
        Logger.info(TAG, "onNotificationMessageClicked处理小米推送通知：" + m);
        Bundle bundle = new Bundle();
        bundle.putString("content", miPushMessage.getContent());
        // The extras are copied after "content" is put, so an extra with that key overwrites the
        // message body in the bundle.
        for (Map.Entry<String, String> entry : m.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // A receiver's context has no task of its own to start an activity in.
        context.startActivity(new Intent(context, HWPushActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(bundle));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

        Logger.debug(TAG, "onNotificationMessageArrived is called. " + miPushMessage.toString());
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
        Logger.debug(TAG, "onCommandResult is called. " + cmdMessage.toString());
        String command = cmdMessage.getCommand();
        List<String> cmdALst = cmdMessage.getCommandArguments();
        String mRegId = null;
        String cmdArg2 = null;
        // The first command argument is taken as the reg id; the second is only logged, and a null
        // or short list leaves either value null.
        if (cmdALst != null && cmdALst.size() > 0) {
            mRegId = cmdALst.get(0);
        }
        if (cmdALst != null && cmdALst.size() > 1) {
            cmdArg2 = cmdALst.get(1);
        }
        Logger.debug(TAG, "command is " + command);
        Logger.debug(TAG, "mRegId is " + mRegId);
        Logger.debug(TAG, "cmdArg2 is " + cmdArg2);
        // Only the "register" command is acted on, and result code 0 is the sole success value; a
        // failure leaves the cached id and the flag as they were.
        if ("register".equals(command)) {
            if (cmdMessage.getResultCode() == 0) {
                // sync token to server
                MiPushManager.mRegId = mRegId;
                MiPushManager.mbIsRegisterSuccess = true;
                Logger.debug(TAG, "注册小米推送成功");
                // Server registration runs on a background task and fetches the token through
                // getRegId, which now returns the id stored here.
                UpnsManager.startRegistration(context);
            } else {
                Logger.debug(TAG, "注册小米推送失败");
            }
        }
    }


    /**
     * Cached reg id, filled by a successful register result or lazily by getRegId.
     */
    private static String mRegId;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {
        Logger.debug(TAG, "onReceiveRegisterResult is called. " + cmdMessage.toString());

    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    public static boolean isRegisterSuccess() {
        return mbIsRegisterSuccess;
    }

    /**
     * Returns the cached id, and when it is empty asks MiPushClient and caches that answer; an
     * empty answer is cached too, so the next call asks again.
     */
    public static String getRegId(Context context) {
    	mRegId  = TextUtils.isEmpty(mRegId) ? MiPushClient.getRegId(context) : mRegId;
    	
    	return mRegId;
    }

}
