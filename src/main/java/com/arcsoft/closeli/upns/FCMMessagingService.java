/*
 * Decides whether an incoming Firebase data message is meant for the signed-in user and, if so,
 * shows it once as a notification. The payload is read into strings, then checked against the
 * stored cloud token and unified id from the "GeneralInfo" preferences. DeviceMessageStore is
 * checked and marked by device id plus the raw date string, so a repeat delivery of the same pair
 * is dropped. A gate on AppConfig then decides if a notification is shown, and a known gateway can
 * take the place of the device as its target.
 */
package com.arcsoft.closeli.upns;

import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.NotificationUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.privarex.event.EventBusProvider;
import com.privarex.devicecomponents.DeviceMessageStore;
import com.privarex.devicecomponents.DeviceManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.info("FCMMessagingService", "处理FCM推送通知：" + data);
        EventBusProvider.getInstance().recordEvent(getApplicationContext(), "0_PUSH_RECEIVE_COUNT", "type", String.valueOf(3));

        PrefsHelper preferences = PrefsHelper.open(getApplicationContext(), "GeneralInfo");
        String unifiedIdLocal = preferences.getString(".unifiedID", null);
        String cloudToken = preferences.getString(".cloudtoken", null);
        String loginWith = preferences.getString(".LoginWith", null);
        // An empty or null cloud token is logged as it is; a non-empty one is logged as "***".
        Logger.info("FCMMessagingService", String.format("local: cloudToken=[%s], unifiedIdLocal=[%s], loginWith=[%s],", 
                TextUtils.isEmpty(cloudToken) ? cloudToken : "***", unifiedIdLocal, loginWith));
        
        String msgBody = data.get("body");
        String msgTitle = data.get("msgTitle");
        String deviceId = data.get("DeviceID");
        String msgDateTimeStr = data.get("msgDateTime");
        String unifiedId = data.get("unifiedId");
        String msgType = data.get("msgType");
        String gwMac = data.get("gwMac");
        String msgUrl = data.get("msgUrl");
        String richImageUrl = data.get("richImageUrl");
        // A missing or empty date becomes -1; a non-numeric value makes Long.valueOf throw
        // NumberFormatException and ends the handler.
        long msgDateTime = TextUtils.isEmpty(msgDateTimeStr) ? -1L : Long.valueOf(msgDateTimeStr);
        String devType = data.get("devType");
        String devInfo = data.get("devInfo");

        Logger.info("FCMMessagingService", String.format("onReceive: title=[%s], msg=[%s], deviceId=[%s], gwMac=[%s], date=[%s], unifiedId=[%s]",
                msgTitle, msgBody, deviceId, gwMac, msgDateTimeStr, unifiedId));
        // 判断通知是否推送给自己
        if (!TextUtils.isEmpty(msgBody) && !TextUtils.isEmpty(cloudToken) &&
                !TextUtils.isEmpty(unifiedId) && !TextUtils.isEmpty(unifiedIdLocal) && unifiedId.equals(unifiedIdLocal)) {
            Logger.info("FCMMessagingService", "Push is ready to show or broadcast : " + data);
            // 检查message是否被处理过
            String key = deviceId + "_" + msgDateTimeStr;
            boolean processed = DeviceMessageStore.getInstance().hasProcessed(deviceId, msgDateTimeStr);
            Logger.debug("FCMMessagingService", String.format("%s has been processed: %s", key, processed));
            if (!processed) {
                // The message is marked before the gate below, so a message that the gate holds
                // back still counts as processed and is not shown later.
                DeviceMessageStore.getInstance().markProcessed(deviceId, msgDateTimeStr);
                // The device info is passed only when devType is exactly "1"; for any other value,
                // or none, null is sent.
                String devInfoSend = "1".equals(devType) ? devInfo : null;
                // When autoUpdateEnabled is false, a notification needs a non-null regionCode that
                // differs from deviceId, ignoring case; for example, regionCode "ab12" with
                // deviceId "AB12" shows nothing.
                if (AppConfig.autoUpdateEnabled || (!AppConfig.autoUpdateEnabled && AppConfig.regionCode != null && !AppConfig.regionCode.equalsIgnoreCase(deviceId))) {
                    Logger.info("FCMMessagingService", "generate notification");
                    // If a device with id "xxxxS_" + gwMac is known, the notification targets that
                    // id instead of DeviceID; an empty gwMac always uses DeviceID.
                    if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().findDevice(null, "xxxxS_" + gwMac) != null) {
                        NotificationUtils.showNotificationWithActions(this.getApplicationContext(), msgTitle, msgBody, devInfoSend, "xxxxS_" + gwMac, msgDateTime, msgType, msgUrl, richImageUrl);
                    } else {
                        NotificationUtils.showNotificationWithActions(this.getApplicationContext(), msgTitle, msgBody, devInfoSend, deviceId, msgDateTime, msgType, msgUrl, richImageUrl);
                    }
                }
            }
        }
    }
}
