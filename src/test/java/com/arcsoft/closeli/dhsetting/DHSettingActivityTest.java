/*
 * Drives camera settings pages through their JavaScript bridge and checks the replies, the device
 * records and the broadcasts they cause. Signed.post delivers a message to a BridgeWebView with a
 * callback id, and Signed.lastJs returns the last JavaScript sent back. Replies are JSON inside a
 * JS string, so the checks look for escaped quotes. DHSettingActivity receives "action":"message"
 * envelopes built by message(), while the device-list page answers "method" calls. answered()
 * reads the "code" of those replies. The test object subscribes to EventBus only around the
 * SD-card format call, so events holds just that call's events.
 */
package com.arcsoft.closeli.dhsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.closeli.hybirdbridge.Signed;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.link.core.device.CameraStandIn;
import com.link.core.model.JsonResponse;
import com.pixplus.aws.R;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.devicecomponents.DeviceManager;
import com.h.a.session.NotificationHub;
import com.link.core.ConnectionManager;
import com.v2.cloud.standin.CloudState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DHSettingActivityTest extends MainScreenTestBase {

    /**
     * The list is filled only while the test object is registered with EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AppEvent event) {
        events.add(event.getType());
    }

    /**
     * Builds {"action":"message","params":{"activity":A,"value":V}} by plain concatenation.
     */
    private static String message(String activity, String value) {
        return "{\"action\":\"message\",\"params\":{\"activity\":\"" + activity + "\",\"value\":\"" + value + "\"}}";
    }

    /** The live page's settings button on a DH camera: page parameters, rename, SD card state and format. */
    @Test
    public void settingsPageRenamesAndFormats() throws Exception {
        cloud.addAccount("dh@x.com", "secret1");
        cloud.addDevice("dh@x.com", "xxxxS_dh0000000001", "Door");
        Signed.in(cloud, "dh@x.com");
        // The channel and parent id extras are expected back in the getPageParams reply as
        // channelNo and parentDeviceId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DHSettingActivity.class)
                .putExtra(".src", "xxxxS_dh0000000001").putExtra(".CHANNEL_ID", "2").putExtra(".PARENT_MAC", "hub01");
        DHSettingActivity page = Robolectric.buildActivity(DHSettingActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.bw_doorbell_setting);

        Signed.post(web, message("getPageParams", ""), "c1");
        String params = Signed.lastJs(web);
        // The reply is JS code with the JSON inside a string, so each quote appears as \" and the
        // Java literals need \\\".
        assertTrue(params, params.contains("c1") && params.contains("channelNo\\\":\\\"2")
                && params.contains("parentDeviceId\\\":\\\"hub01") && params.contains("productKey\\\":\\\"pixplus-aws\\\""));

        Signed.post(web, message("title", "Porch"), "");
        assertEquals("Porch", DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001").getName());

        Signed.post(web, message("sdCardStatus", ""), "");
        waitFor(() -> Signed.lastJs(web).contains("sdCardStatus"));
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("totalSize"));

        EventBus.getDefault().register(this);
        try {
            // The format request is expected to post one AppEvent of type 7 and no other event.
            Signed.post(web, message("sdCardFormat", ""), "");
            assertEquals("[7]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The page sends its sdCardFormat reply only after the device's Setting notification
        // arrives, which this dispatch provides.
        ConnectionManager.getInstance().dispatch(NotificationHub.EventType.Setting,
                new JsonResponse("r1", 0, "", 0x56, 87), null);
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("sdCardFormat"));

        Signed.post(web, message("timeZone", "GMT+08:00"), "");
        assertEquals("GMT+08:00", DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001").getTimeZone());

        List<String> deleted = new ArrayList<>();
        // The delete path announces itself with a local .DeleteCamera broadcast carrying the
        // device id in .src.
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra(".src"));
            }
        }, new IntentFilter(".DeleteCamera"));
        Signed.post(web, message("deleteDevice", "xxxxS_dh0000000001"), "");
        assertEquals("[xxxxS_dh0000000001]", deleted.toString());
        assertNull(DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001"));
    }

    /** A settings page opened for a device the app does not know yet keeps running when the page sends messages. */
    @Test
    public void settingsPageForUnknownDeviceKeepsRunning() throws Exception {
        String id = "xxxxS_dh0000000009";
        Signed.in(cloud, "late@x.com");
        // The device is unknown to the app at first, so every page message here handles a missing
        // device.
        assertNull(DeviceManager.getInstance().findDevice(null, id));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DHSettingActivity.class).putExtra(".src", id);
        DHSettingActivity page = Robolectric.buildActivity(DHSettingActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.bw_doorbell_setting);

        Signed.post(web, message("viewTimeline", "1"), "");
        assertFalse(page.isFinishing() || page.isDestroyed());

        // the device shows up in the list while the page is open; the page asks whether it may set it
        cloud.addDevice("late@x.com", id, "Late");
        // The device is added to the cloud and then signed in again, so the check below runs with
        // the device in the account.
        Signed.in(cloud, "late@x.com");
        Signed.post(web, message("canSetting", ""), "c2");
        // Code "1" is the expected answer to canSetting for this device.
        assertTrue(Signed.lastJs(web), answered(web, "canSetting", "1"));
        assertFalse(page.isFinishing() || page.isDestroyed());
    }

    /**
     * A reply matches only when its text names the method and carries "code":"<code>" in escaped
     * form. It tests only the last JS sent, so an older reply cannot match.
     */
    private static boolean answered(BridgeWebView web, String method, String code) {
        String js = Signed.lastJs(web);
        return js.contains(method) && js.contains("\\\"code\\\":\\\"" + code + "\\\"");
    }

    /** The device list row's settings page: the camera's Wi-Fi scan, restart, record time, bell and firmware update. */
    @Test
    public void listSettingsPageAsksTheCameraAndTheCloud() throws Exception {
        String id = "xxxxS_dh0000000003";
        cloud.addAccount("rows@x.com", "secret1");
        CloudState.Device gate = cloud.addDevice("rows@x.com", id, "Gate");
        gate.newFirmwareVersion = "2.0.0";
        gate.firmwareUpdateType = 1;
        // The same privacy pref as in the rate-app test is set before the main screen opens.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
        NewMainActivity main = opened(SignIn.toMain(cloud, "rows@x.com", "secret1")).get();
        row(main, "Gate").findViewById(R.id.camera_item_iv_setting).performClick();
        HyBirdActivity page = opened(Robolectric.buildActivity(HyBirdActivity.class, nextActivity()).setup()).get();
        // HyBirdActivity is built from the started intent, and its bridge view is found in the
        // decor view.
        BridgeWebView web = Signed.webView(page.getWindow().getDecorView());
        CameraStandIn camera = CameraStandIn.get(id);

        camera.setWifiNetworks(Arrays.asList("Home", "Cafe"));
        Signed.post(web, "{\"method\":\"cameraScanWifiList\"}", "");
        waitFor(() -> answered(web, "cameraScanWifiList", "0"));
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("Home") && Signed.lastJs(web).contains("Cafe"));
        Signed.post(web, "{\"method\":\"rebootDevice\"}", "");
        waitFor(() -> answered(web, "rebootDevice", "0"));
        assertEquals(1, camera.getRestarts());
        // a camera without Wi-Fi does not offer the scan
        camera.setWifiNetworks(null);
        Signed.post(web, "{\"method\":\"cameraScanWifiList\"}", "");
        waitFor(() -> answered(web, "cameraScanWifiList", "1"));

        Signed.post(web, "{\"method\":\"recordTime\",\"data\":{\"value\":30}}", "");
        waitFor(() -> answered(web, "recordTime", "0"));
        // Values sent from the page land in the cloud's settings under profile/general/<name>,
        // stored as strings.
        assertEquals("30", gate.settings.get("profile/general/recordTime"));
        Signed.post(web, "{\"method\":\"bellRing\",\"data\":{\"value\":\"Off\"}}", "");
        waitFor(() -> answered(web, "bellRing", "0"));
        assertEquals("Off", gate.settings.get("profile/general/bellRing"));

        // The update call is sent only once the device reports an update, so the page does not
        // reject it.
        waitFor(() -> DeviceManager.getInstance().findDevice(null, id).isHaveUpdate());
        Signed.post(web, "{\"method\":\"updateFirmware\"}", "");
        // Each poll moves the main looper 1 s ahead, because the update answers after timed steps.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return answered(web, "updateFirmware", "0");
        });
        assertEquals("2.0.0", gate.firmwareVersion);
    }
}
