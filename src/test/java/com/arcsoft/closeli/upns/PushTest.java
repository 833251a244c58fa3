/*
 * Exercises push handling with the cloud holding one account and one camera. It covers token
 * registration on the main screen and its removal on logout, plus Xiaomi and Huawei token
 * registration on the legacy stream. FCM and Xiaomi messages become notifications whose taps lead
 * through splash and login to the event. seed runs before each test: it clears cloud state, adds
 * USER and CAM, sets SHOW_PRIVACY_POLICY and turns the legacy stream off. signedInAs writes the
 * prefs the handlers compare against, and push builds the message map they read.
 */
package com.arcsoft.closeli.upns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.HWPushActivity;
import com.arcsoft.closeli.SplashActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.HwPushManager;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.cloud.standin.CloudStateAccess;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends MainScreenTestBase {
    private static final String CAM = "xxxxS_00000000bb01";
    /**
     * Message time in milliseconds; notifications are posted under its int cast, so times 5 or 9
     * ms later get ids of their own.
     */
    private static final long T1 = 1700000000000L;

    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, CAM, "Porch");
        PrefsHelper.getInstance(app, "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
        // A static flag, so it is reset here for every test;
        // legacyStreamRegistersTheXiaomiOrHuaweiToken turns it on partway through.
        AppConfig.useLegacyStream = false;
    }

    /** What a sign-in leaves in the prefs the push handlers check. */
    private void signedInAs(String unifiedId) {
        // Copies the client's current token and the given unified id into the prefs; a message
        // whose unifiedId differs is dropped.
        PrefsHelper.getInstance(app, "GeneralInfo").putString(".cloudtoken", AppContext.getInstance().getToken())
                .putString(".unifiedID", unifiedId).commit();
    }

    /**
     * msgDateTime carries the message time as a decimal string, and the notification id is derived
     * from that time.
     */
    private static Map<String, String> push(String unifiedId, long date, String type) {
        Map<String, String> m = new HashMap<>();
        m.put("body", "Motion at the porch");
        m.put("msgTitle", "Porch");
        m.put("DeviceID", CAM);
        m.put("msgDateTime", String.valueOf(date));
        m.put("unifiedId", unifiedId);
        m.put("msgType", type);
        return m;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<Map<String, Object>> registrations() {
        return CloudStateAccess.pushRegistrations(cloud);
    }

    @Test
    public void mainScreenRegistersThePushTokenAndLogoutUnregistersIt() throws Exception {
        openMain();
        // Registration happens off the test thread after the main screen opens, so it is polled.
        waitFor(() -> registrations().size() == 1);
        Map<String, Object> reg = registrations().get(0);
        // The registration must carry the FCM token, the signed-in user's id and the app's bundle
        // id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), reg.get("deviceToken"));
        assertEquals(cloud.getAccount(USER).userId, reg.get("userId"));
        assertEquals("com.pixplus.aws", reg.get("bundleId"));

        // Account page -> log out -> OK: the phone is unsubscribed before the session ends
        ContentActivity account = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra(".fragmentType", 4)).setup().get();
        account.findViewById(R.id.setting_btn_loglout).performClick();
        tapInDialog(string(R.string.account_confirm_exit), string(R.string.common_btn_ok));
        // Logout first empties the registrations, then UpnsDeviceId ends at -1 rather than its
        // default 0.
        waitFor(() -> registrations().isEmpty());
        waitFor(() -> PrefsHelper.getInstance(app, "GeneralInfo").getInt("UpnsDeviceId", 0) == -1);
    }

    @Test
    public void legacyStreamRegistersTheXiaomiOrHuaweiToken() throws Exception {
        openMain();
        // The FCM registration comes first; the legacy runs below replace the token in that first
        // entry.
        waitFor(() -> registrations().size() == 1);
        // the Mi client answers "register" to the app's receiver, which registers its regId
        AppConfig.useLegacyStream = true;
        MiPushManager.initAppIdAndKey("id", "key");
        MiPushManager.registerMiPush(app);
        // the cloud keeps the regId before it answers; UpnsManager's runs share one "registered" flag,
        // so the next run starts once this one has its answer
        java.lang.reflect.Field answered = UpnsManager.class.getDeclaredField("upnsRegistered");
        // setAccessible is needed because the field is private, and getBoolean(null) reads it as a
        // static.
        answered.setAccessible(true);
        waitFor(() -> MiPushManager.isRegisterSuccess() && !registrations().isEmpty()
                && MiPushClient.getRegId(app).equals(registrations().get(0).get("deviceToken")) && answered.getBoolean(null));
        // on EMUI the application starts HMS, and the HMS token is registered in its place
        HMSAgent.init(app);
        // registerUpns runs on a separate thread, and the wait polls until the first registration
        // carries the HMS token.
        new Thread(() -> UpnsManager.registerUpns(app, UpnsManager.huaweiOsType)).start();
        waitFor(() -> HwPushManager.getToken().equals(registrations().get(0).get("deviceToken")));
    }

    @Test
    public void fcmMessageShowsANotificationWhoseTapOpensTheEvent() throws Exception {
        ActivityController<NewMainActivity> running = openMain();
        signedInAs("u-1");
        FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(push("u-1", T1, "motion")));
        // Looked up by the message time cast to int, the id the handler posts under.
        Notification n = notifications().getNotification((int) T1);
        assertNotNull(n);
        assertEquals("Porch", n.extras.getString(Notification.EXTRA_TITLE));
        // The channel id is the app's package name.
        assertEquals("com.pixplus.aws", n.getChannelId());
        // a repeat and a message for another account are dropped
        fcm.onMessageReceived(new RemoteMessage(push("u-1", T1, "motion")));
        // Another account's unifiedId and a later time, so it is dropped for the account, not as a
        // repeat; the count stays at one.
        fcm.onMessageReceived(new RemoteMessage(push("u-2", T1 + 1, "motion")));
        assertEquals(1, notifications().size());

        // the tap: splash -> login -> the main screen -> the event in the player
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent login = nextActivity();
        Robolectric.buildActivity(DHLoginActivity.class, login).setup();
        Intent main = nextActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        running.newIntent(main); // the main screen is singleTask and already running
        Intent[] player = {null};
        // Other activities may be started first, so the queue is drained until the player appears,
        // and that intent is kept.
        waitFor(() -> {
            Intent i = nextActivity();
            if (i != null && DHRefactorPlayerActivity.class.getName().equals(i.getComponent().getClassName())) {
                player[0] = i;
            }
            return player[0] != null;
        });
        // .src and .EventStartTime carry camera and message time through splash, login and main
        // screen to the player.
        assertEquals(CAM, player[0].getStringExtra(".src"));
        assertEquals(T1, player[0].getLongExtra(".EventStartTime", 0));
    }

    @Test
    public void xiaomiPassThroughIsShownByTheMainScreenAndItsClickOpensTheSplash() throws Exception {
        openMain();
        signedInAs("u-1");
        MiPushMessage call = new MiPushMessage();
        call.setContent("ring");
        call.getExtra().putAll(push("u-1", T1, "cam_call"));
        call.getExtra().put("deviceName", "Porch");
        // The handler hands the message on for the main screen to post, so idle() runs before the
        // notification is read.
        new MiPushManager().onReceivePassThroughMessage(app, call);
        idle();
        Notification n = notifications().getNotification((int) T1);
        // The text is built from the deviceName extra.
        assertEquals(string(R.string.notification_please_answer_the_call_from_device, "Porch"),
                n.extras.getString(Notification.EXTRA_TEXT));

        // the click on a Mi notification with an image: HWPushActivity -> splash, a media-content tap
        MiPushMessage clicked = new MiPushMessage();
        clicked.getExtra().putAll(push("u-1", T1 + 5, "motion"));
        clicked.getExtra().put("richImageUrl", "http://127.0.0.1/x.jpg");
        new MiPushManager().onNotificationMessageClicked(app, clicked);
        Intent hw = nextActivity();
        assertEquals(HWPushActivity.class.getName(), hw.getComponent().getClassName());
        // NEW_TASK is needed because the click starts the activity from the application context,
        // not from an activity.
        assertTrue((hw.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(HWPushActivity.class, hw).setup();
        Intent splash = nextActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(CAM, splash.getStringExtra(".src"));
        assertEquals(T1 + 5, splash.getLongExtra(".EventStartTime", 0));
        assertEquals("media_notification_content", splash.getStringExtra("common_notification_reply_type"));
        // the same click again is dropped
        Robolectric.buildActivity(HWPushActivity.class, hw).setup();
        // The repeat click leaves the queue empty, so HWPushActivity started nothing.
        assertNull(nextActivity());
    }

    @Test
    public void doorbellWithAnImageRingsOnItsOwnChannelInTheMediaLayout() throws Exception {
        openMain();
        signedInAs("u-1");
        FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
        // a plain event first creates the default channel
        fcm.onMessageReceived(new RemoteMessage(push("u-1", T1, "motion")));
        // An 8 by 8 PNG put on the server gives the doorbell an image to download.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, String> ring = push("u-1", T1 + 9, "doorbell_active");
        ring.put("richImageUrl", cloud.putFile("ring.png", png.toByteArray()));
        fcm.onMessageReceived(new RemoteMessage(ring));
        // The image is fetched before posting, so the notification is polled.
        waitFor(() -> notifications().getNotification((int) (T1 + 9)) != null);
        Notification n = notifications().getNotification((int) (T1 + 9));
        assertEquals(R.layout.media_notification_layout, n.contentView.getLayoutId());
        NotificationChannel ch = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ch.getImportance());
        // The channel's sound URI ends in the id of the doorbell raw resource.
        assertTrue(ch.getSound().toString().endsWith("/" + R.raw.doorbell));
        // The doorbell message type is also stored in the prefs under .EyeplusUpnsRingCallType.
        assertEquals("doorbell_active", PrefsHelper.getInstance(app, "GeneralInfo").getString(".EyeplusUpnsRingCallType", null));
    }
}
