/*
 * Turns push payloads into notifications or activity launches, and posts a download progress
 * notification. parsePushPayload reads JSON, requires a stored cloud token and a unified id equal
 * to the push's one, drops repeats through DeviceMessageStore, and then calls
 * showNotificationWithActions. That method either posts a text notification at once or downloads
 * an image first and posts a custom layout, and both routes end in applyAndNotify. onPushReceived
 * applies the same login and repeat checks to a Bundle but starts an activity directly. The static
 * appContext (set by init) and a lazily cached notificationManager are shared by all of these, so
 * init must run before any push is handled.
 */
package com.arcsoft.closeli.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.SplashActivity;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPPushMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.push.PushPluginManager;
import com.privarex.task.AsyncImageTask;
import com.privarex.common.DateFormatUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceMessageStore;
import com.privarex.event.EventBusProvider;
import com.pixplus.aws.R;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

    /**
     * Set only by init. onPushReceived, parsePushPayload and cancelNotification read it without a
     * null check.
     */
    private static Context appContext;
    /**
     * Filled from the first caller's context by showNotificationWithActions, showDownloadProgress
     * or cancelNotification. applyAndNotify uses it without checking, and relies on
     * showNotificationWithActions having filled it.
     */
    private static NotificationManager notificationManager;

    public static int sentCount = 0;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showNotification(Context context, String title, String msg, String deviceId, String srcId, long date, String type) {
        // Passes an empty message URL and an empty image URL, so this always posts the plain text
        // layout straight away.
        showNotificationWithActions(context, title, msg, deviceId, srcId, date, type, "", "");
    }

    /**
     * Shows a notification; when an image URL is given, the media layout
     * (media_notification_layout) is used with the downloaded image.
     */
    @SuppressLint("SdCardPath")
    public static void showNotificationWithActions(Context context, String title, String msg, String deviceId, String srcId, long date, String type, String msgUrl, String imageUrl) {
        Logger.info("NotificationUtils", String.format("NotificationGenerator, srcId=[%s], title=[%s], msg=[%s]", srcId, title, msg));
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // With no image URL the notification is posted straight away. Otherwise it is posted
        // later, once the download has finished or failed.
        if (imageUrl == null || imageUrl.isEmpty()) {
            notifyDefault(context, title, msg, deviceId, srcId, date, type, msgUrl);
        } else {
            loadImageAndNotify(context, title, msg, deviceId, srcId, date, type, msgUrl, imageUrl);
        }
    }

    private static void loadImageAndNotify(final Context context, final String title, final String msg, final String deviceId, final String srcId, final long date, final String type, final String msgUrl, final String imageUrl) {
        new AsyncImageTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    // A new client and a new Picasso instance are built for each notification,
                    // with a 10 second connect timeout. The finally block shuts Picasso down
                    // whether the load returns or throws.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .build();

                    Picasso picasso = new Picasso.Builder(context)
                            .downloader(new OkHttp3Downloader(client))
                            .build();
                    try {
                        return picasso.load(params[0]).get();
                    } finally {
                        picasso.shutdown();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The bitmap decides the layout. Null gives the plain builder, and anything else
                // gives the custom view with buttons.
                if (bitmap == null) {
                    notifyDefault(context, title, msg, deviceId, srcId, date, type, msgUrl);
                } else {
                    notifyWithBitmap(context, title, msg, deviceId, srcId, date, type, msgUrl, bitmap, imageUrl);
                }
            }
        }.execute(imageUrl);
    }

    private static void notifyWithBitmap(Context context, String title, String msg, String deviceId, String srcId, long date, String type, String msgUrl, Bitmap bitmap, String imageUrl) {
        NotificationCompat.Builder builder = buildCustomView(context, title, msg, deviceId, srcId, date, type, msgUrl, bitmap);
        // The image URL is passed on only so that applyAndNotify sees it as non-empty and tags a
        // tap on the body as media content.
        applyAndNotify(context, builder, deviceId, srcId, date, type, msgUrl, imageUrl);
    }

    private static void notifyDefault(Context context, String title, String msg, String deviceId, String srcId, long date, String type, String msgUrl) {
        NotificationCompat.Builder builder = buildSimpleBuilder(context, title, msg);
        // The empty image URL makes the content intent carry no reply type.
        applyAndNotify(context, builder, deviceId, srcId, date, type, msgUrl, "");
    }

    private static NotificationCompat.Builder buildCustomView(Context context, String title, String content, String deviceId, String srcId, long date, String type, String msgUrl, Bitmap bitmap) {
        RemoteViews mNotificationViews;
        // The custom layout gets four action buttons. Each one carries its own reply type, which
        // also changes its PendingIntent request code, so the four intents stay distinct.
        mNotificationViews = new RemoteViews(context.getPackageName(), R.layout.media_notification_layout);

        mNotificationViews.setTextViewText(R.id.title_tv, title);
        mNotificationViews.setTextViewText(R.id.content_tv, content);
        // This is the time of posting formatted as HH:mm, for example "14:05", not the event's
        // date.
        mNotificationViews.setTextViewText(R.id.time_tv, DateFormatUtils.format(new Date(System.currentTimeMillis()), "HH:mm"));

        if (bitmap == null) {
            // A placeholder drawable fills the image slot when no bitmap is given.
            mNotificationViews.setImageViewResource(R.id.content_iv, R.drawable.richtext_image_n);
        } else {
            mNotificationViews.setImageViewBitmap(R.id.content_iv, bitmap);
        }

        mNotificationViews.setOnClickPendingIntent(R.id.sound_warning_btn,
                createPendingIntent(context, deviceId, srcId, date, type, msgUrl, "media_notification_sound_warning"));
        mNotificationViews.setOnClickPendingIntent(R.id.call_btn,
                createPendingIntent(context, deviceId, srcId, date, type, msgUrl, "media_notification_call"));
        mNotificationViews.setOnClickPendingIntent(R.id.alarm_btn,
                createPendingIntent(context, deviceId, srcId, date, type, msgUrl, "media_notification_alarm"));
        mNotificationViews.setOnClickPendingIntent(R.id.oneTouch_call_btn,
                createPendingIntent(context, deviceId, srcId, date, type, msgUrl, "media_notification_one_touch_call"));

        // The builder starts on the default channel. applyAndNotify may move it to the doorbell
        // channel on API 26 and above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pixplus.aws");
        builder.setCustomContentView(mNotificationViews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and above, the same views also serve as the expanded layout.
            builder.setCustomBigContentView(mNotificationViews);
        }
        return builder;
    }

    private static NotificationCompat.Builder buildSimpleBuilder(Context context, String title, String message) {
        if (TextUtils.isEmpty(title)) {
            // An empty or null title is replaced by the app name, so the notification always has a
            // title.
            title = TimeUtils.getAppName(context);
        }

        // BigTextStyle lets a long message show in full when the notification is expanded.
        return new NotificationCompat.Builder(context, "com.pixplus.aws")
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message));
    }

    private static void applyAndNotify(Context context, NotificationCompat.Builder builder, String deviceId, String srcId, long date, String type, String msgUrl, String imageUrl) {
        // These finishing steps are shared by both layouts. The body tap carries the reply type
        // "media_notification_content" only when an image URL was given.
        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(createPendingIntent(context, deviceId, srcId, date, type, msgUrl, imageUrl.isEmpty() ? "" : "media_notification_content"));

        String channelId = "com.pixplus.aws";
        // Only "doorbell_active", compared case-insensitively, gets the bundled doorbell sound.
        // Every other type uses the system defaults for sound, vibration and lights through
        // DEFAULT_ALL.
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("doorbell_active")) {
            // doorbell
            Uri resStr = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.doorbell);
            builder.setSound(resStr);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (resStr != null) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    // On API 26 and above, a channel's importance and sound are fixed when the ID
                    // is first created, so the ringing doorbell has a channel of its own.
                    channelId = "com.pixplus.aws.doorbell";
                    // A high-importance channel with alarm audio usage, so the doorbell sound
                    // plays with alarm audio attributes.
                    NotificationChannel mChannel = new NotificationChannel(channelId, "com.pixplus.aws", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(resStr, audioAttributes);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        PrefsHelper prefsHelper = PrefsHelper.getInstance(context, "GeneralInfo");
        // The last notified type is saved under ".EyeplusUpnsRingCallType" in the "GeneralInfo"
        // preferences, and each notification overwrites the previous value.
        prefsHelper.putString(".EyeplusUpnsRingCallType", type).save();

        // If the package lookup fails, the value stays -1 and the legacy status bar icon is
        // chosen.
        int targetSdkVersion = -1;
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The newer small and large icons are used only when both the app's target SDK and the
        // device are at API 21 or above.
        if (targetSdkVersion >= 21 && Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
        } else {
            builder.setSmallIcon(R.drawable.logo_in_statusbar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The default channel is created on every post, since creating a channel whose ID
            // already exists is allowed. The builder is then pointed at channelId, which is the
            // doorbell channel for "doorbell_active".
            NotificationChannel mChannel = new NotificationChannel("com.pixplus.aws", context.getString(R.string.setting_event_notification), importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);
        }

        if ("ap_connected".equals(type)) {
            // Every "ap_connected" notification uses the fixed ID 10017, so each one replaces the
            // previous one.
            notificationManager.notify(10017, builder.build());
            return;
        }

        try {
            // The last seven characters of srcId must parse as hex. A null srcId, one shorter than
            // seven characters, or non-hex text lands in the catch block and posts under ID 0
            // instead.
            int length = srcId.length();
            String srcId_result = srcId.substring(length - 7, length);
            int res = Integer.parseInt(srcId_result, 16);
            // The ID is the low 32 bits of the event date. For example, 1700000000000 becomes
            // -807049216, so a repeat of the same date replaces the earlier notification.
            int notificationId = (int) date;
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            notificationManager.notify(0, builder.build());
        }
    }

    public static void cancelNotification(int id) {
        if (notificationManager == null) {
            // Falls back to appContext, so init must have run if nothing has cached the manager
            // yet.
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(id);
    }

    public static Intent createIntent(Context context, String deviceId, String srcId, long date, String type, String msgUrl, String replyType) {
        // "ap_connected" opens DHWebActivity and every other type opens SplashActivity. NEW_TASK
        // is needed because the intent may be started from the application context.
        Intent intent = new Intent(context, "ap_connected".equals(type) ? DHWebActivity.class : SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(".src", srcId);
        intent.putExtra(".BASE_STATION_MAC", deviceId);
        intent.putExtra(".EventStartTime", date);
        intent.putExtra(".startresult", 1);
        intent.putExtra(".EyeplusUpnsRingCallType", type);
        intent.putExtra("COMMON_MSG_URL", msgUrl);
        // The reply type extra is added only when it is non-empty, so its absence marks a plain
        // tap.
        if (!TextUtils.isEmpty(replyType)) {
            intent.putExtra("common_notification_reply_type", replyType);
        }
        return intent;
    }

    private static PendingIntent createPendingIntent(Context context, String deviceId, String srcId, long date, String type, String msgUrl, String replyType) {
        Intent intent = createIntent(context, deviceId, srcId, date, type, msgUrl, replyType);

        // The request code is the date cast to int, plus the reply type's hash when there is one.
        // This keeps each button's PendingIntent separate under FLAG_UPDATE_CURRENT. Two intents
        // with the same date and the same reply type share one PendingIntent, and the newer extras
        // replace the older ones. replyType must not be null.
        return PendingIntent.getActivity(context, !replyType.isEmpty() ? (int) date + replyType.hashCode() : (int) date, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showDownloadProgress(Context context, int progress, boolean isFinish) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String title = context.getString(R.string.update_notification_downloading);
        String subtext;
        // A progress of -1 marks the end, and isFinish then chooses the complete or failed text.
        // Any other value is shown as a percentage, for example 42 as "42%".
        if (progress != -1) {
            subtext = progress + "%";
        } else {
            if (isFinish) {
                subtext = context.getString(R.string.download_complete);
            } else {
                subtext = context.getString(R.string.download_failed);
            }
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(".startresult", 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("com.pixplus.aws",
                    context.getString(R.string.setting_event_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.pixplus.aws")
                .setSmallIcon(R.drawable.logo_in_statusbar)
                .setContentTitle(title)
                .setContentText(subtext)
                .setProgress(100, progress, false)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

        // The fixed ID 1 makes each progress update replace the previous one.
        notificationManager.notify(1, mBuilder.build());
    }

    public static void onPushReceived(Bundle extras) {
        if (extras == null) return;

        Context context = appContext;

        PrefsHelper prefsHelper = PrefsHelper.getInstance(context, "GeneralInfo");

        String local_unifiedId = prefsHelper.getString(".unifiedID", null);
        String local_cloud_token = prefsHelper.getString(".cloudtoken", null);
        String local_sns_account_type = prefsHelper.getString(".LoginWith", null);

        Logger.info("NotificationUtils", String.format("local: cloudToken=[%s], unifiedIdLocal=[%s], loginWith=[%s],",
                TextUtils.isEmpty(local_cloud_token) ? "" : "<set>", local_unifiedId, local_sns_account_type));

        String srcId = extras.getString("DeviceID");
        String dateStr = extras.getString("msgDateTime");
        String push_unifiedId = extras.getString("unifiedId");
        String type = extras.getString("msgType");
        String gwMac = extras.getString("gwMac");
        String msgUrl = extras.getString("msgUrl");
        String richImageUrl = extras.getString("richImageUrl");
        String devType = extras.getString("devType");
        String devInfo = extras.getString("devInfo");

        // A missing date becomes -1. Non-numeric text makes Long.valueOf throw, and nothing in
        // this method catches it.
        long date = TextUtils.isEmpty(dateStr) ? -1 : Long.valueOf(dateStr);

        Logger.info("NotificationUtils", String.format("onReceive: deviceId=[%s], gwMac=[%s], date=[%s], unifiedId=[%s]", srcId, gwMac, dateStr, push_unifiedId));

        // Pushes are ignored unless the user has a stored cloud token and the push's unified id
        // equals the stored one.
        if (TextUtils.isEmpty(local_cloud_token)) return;

        if (TextUtils.isEmpty(push_unifiedId) || TextUtils.isEmpty(local_unifiedId) || !push_unifiedId.equals(local_unifiedId))
            return;

        Logger.info("NotificationUtils", "Push is ready to show or broadcast : ");

        String uec_messageID = String.format("%s_%s", srcId, dateStr);
        // The repeat key is srcId plus dateStr. The message is marked before any activity starts,
        // so a later failure still leaves it marked as processed.
        boolean uec_msgIDexists = DeviceMessageStore.getInstance().isProcessed(srcId, dateStr);
        Logger.debug("NotificationUtils", String.format("%s has been processed: %s", uec_messageID, uec_msgIDexists));
        if (uec_msgIDexists) return;
        DeviceMessageStore.getInstance().markProcessed(srcId, dateStr);

        // devInfo is kept only for devType "1". It is passed as the deviceId argument and so ends
        // up in the ".BASE_STATION_MAC" extra.
        if (!"1".equals(devType)) {
            devInfo = null;
        }

        String regionCode = AppConfig.regionCode;
        // A push whose srcId equals AppConfig.regionCode, ignoring case, is dropped without
        // launching anything.
        if (regionCode != null && regionCode.equalsIgnoreCase(srcId)) {
            return;
        }

        Logger.info("NotificationUtils", "generate notification");
        // A tap on a notification with an image is a tap on the media content, as in applyAndNotify.
        String replyType = TextUtils.isEmpty(richImageUrl) ? "" : "media_notification_content";
        // When gwMac names a device known under the "xxxxS_" prefix, that prefixed ID is the
        // source. Otherwise the push's own srcId is used.
        if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().getDevice(null, "xxxxS_" + gwMac) != null) {
            context.startActivity(NotificationUtils.createIntent(context, devInfo, "xxxxS_" + gwMac, date, type, msgUrl, replyType));
        } else {
            context.startActivity(NotificationUtils.createIntent(context, devInfo, srcId, date, type, msgUrl, replyType));
        }
    }

    public static void handlePushPayload(String message) {
        // Only JSONException is caught here. A non-numeric date still throws NumberFormatException
        // to the caller.
        try {
            parsePushPayload(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void parsePushPayload(String message) throws JSONException {
        if (TextUtils.isEmpty(message)) return;
        JSONObject root = new JSONObject(message);

        if (root == null) return;

        // Every payload that parses is counted, even ones that are filtered out later.
        EventBusProvider.getInstance().logEvent(appContext, "0_PUSH_RECEIVE_COUNT", "type", String.valueOf(2));

        Context context = appContext;

        PrefsHelper prefsHelper = PrefsHelper.getInstance(context, "GeneralInfo");

        String local_unifiedId = prefsHelper.getString(".unifiedID", null);
        String local_cloud_token = prefsHelper.getString(".cloudtoken", null);
        String local_sns_account_type = prefsHelper.getString(".LoginWith", null);

        Logger.info("NotificationUtils", String.format("local: cloudToken=[%s], unifiedIdLocal=[%s], loginWith=[%s],",
                TextUtils.isEmpty(local_cloud_token) ? "" : "<set>", local_unifiedId, local_sns_account_type));

        // optString gives "" for missing keys, so absent fields are empty rather than null, and a
        // missing date becomes -1.
        String title = root.optString("msgTitle");
        String msg = root.optString("content");
        String srcId = root.optString("DeviceID");
        String deviceName = root.optString("deviceName");
        String dateStr = root.optString("msgDateTime");
        String push_unifiedId = root.optString("unifiedId");
        String type = root.optString("msgType");
        String gwMac = root.optString("gwMac");
        String msgUrl = root.optString("msgUrl");
        String richImageUrl = root.optString("richImageUrl");
        String devType = root.optString("devType");
        String devInfo = root.optString("devInfo");

        long date = TextUtils.isEmpty(dateStr) ? -1 : Long.valueOf(dateStr);

        Logger.info("NotificationUtils", String.format("onReceive: title=[%s], msg=[%s], deviceId=[%s], gwMac=[%s], date=[%s], unifiedId=[%s]", title, msg, srcId, gwMac, dateStr, push_unifiedId));

        // Unlike onPushReceived, this path also requires non-empty content.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(local_cloud_token)
                && !TextUtils.isEmpty(push_unifiedId) && !TextUtils.isEmpty(local_unifiedId) && push_unifiedId.equals(local_unifiedId)) {

            Logger.info("NotificationUtils", "Push is ready to show or broadcast : ");

            String uec_messageID = String.format("%s_%s", srcId, dateStr);
            boolean uec_msgIDexists = DeviceMessageStore.getInstance().isProcessed(srcId, dateStr);
            Logger.debug("NotificationUtils", String.format("%s has been processed: %s", uec_messageID, uec_msgIDexists));
            // A repeat returns from the whole method, so it also skips the 70003 event and the
            // plugin dispatch below.
            if (uec_msgIDexists) return;
            DeviceMessageStore.getInstance().markProcessed(srcId, dateStr);

            // the device info is only passed on for devType "1"
            String shownDevInfo = "1".equals(devType) ? devInfo : null;

            String regionCode = AppConfig.regionCode;
            // The notification is shown when autoUpdateEnabled is true, or when regionCode is
            // non-null and differs from srcId. For example, with autoUpdateEnabled false and
            // regionCode null, nothing is shown.
            if (AppConfig.autoUpdateEnabled || (!AppConfig.autoUpdateEnabled && regionCode != null && !regionCode.equalsIgnoreCase(srcId))) {
                Logger.info("NotificationUtils", "generate notification");

                if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().getDevice(null, "xxxxS_" + gwMac) != null) {
                    NotificationUtils.showNotificationWithActions(context, title, msg, shownDevInfo, "xxxxS_" + gwMac, date, type, msgUrl, richImageUrl);
                } else {
                    // For non-gateway pushes, types that PushPluginManager handles are not
                    // notified here. For "cam_call", the message is rewritten using deviceName.
                    if (!PushPluginManager.getInstance().handlesType(type)) {
                        if ("cam_call".equals(type)) {
                            msg = String.format(IPCamApplication.getAppContext().getString(R.string.notification_please_answer_the_call_from_device), deviceName);
                        }
                        NotificationUtils.showNotificationWithActions(context, title, msg, shownDevInfo, srcId, date, type, msgUrl, richImageUrl);
                    }
                }
            }
        }

        // The 70003 event is sent for every payload that is not a repeat, including ones that
        // failed the login check.
        CLGPPushMessage eventMsg = CLGPManager.getInstance().getEventMsg("70003", CLGPPushMessage.class);
        eventMsg.setRequestID(CLGPManager.REQUEST_ID);
        eventMsg.setType(2);
        eventMsg.setMessageType(type);
        CLGPManager.getInstance().onEvent(appContext, "70003", eventMsg);

        // "cam_call" is always dispatched to the plugin with the raw fields, including devInfo
        // whatever the devType, even when the login check failed.
        if ("cam_call".equals(type)) {
            Map<String, String> dataHolder = new HashMap<>();
            dataHolder.put("msgTitle", title);
            dataHolder.put("DeviceID", srcId);
            dataHolder.put("deviceName", deviceName);
            dataHolder.put("msgDateTime", dateStr);
            dataHolder.put("unifiedId", push_unifiedId);
            dataHolder.put("msgType", type);
            dataHolder.put("gwMac", gwMac);
            dataHolder.put("msgUrl", msgUrl);
            dataHolder.put("richImageUrl", richImageUrl);
            dataHolder.put("devType", devType);
            dataHolder.put("devInfo", devInfo);

            PushPluginManager.getInstance().dispatch(msg, dataHolder);
        }
    }
}
