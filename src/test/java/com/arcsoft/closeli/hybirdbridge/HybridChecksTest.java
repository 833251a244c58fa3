package com.arcsoft.closeli.hybirdbridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.h.a.session.NotificationHub;
import com.link.core.ConnectionManager;
import com.v2.cloud.standin.CloudState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;

/** The checks the add-device page waits on: sub-devices, refusals pushed by the cloud, IoT devices. */
@RunWith(RobolectricTestRunner.class)
public class HybridChecksTest extends CloudTestBase {

    /**
     * Last JSON answer per method name, written from callback threads and read by the test thread;
     * a second answer for the same method overwrites the first, so a loop must clear the map
     * between rounds.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * The callback is replaced only after setup and a looper idle, once the screen's startup work
     * has run; from then on every method answer lands in answers.
     */
    private ActivityController<CLXReactNativeActivity> open(android.content.Intent intent) {
        ActivityController<CLXReactNativeActivity> page = Robolectric.buildActivity(CLXReactNativeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        page.get().getHybridModule().methods = new JsCallback((method, json) -> answers.put(method, json));
        return page;
    }

    /** The sub-device list's add page reports a new child of the hub; leaving the page stops the watch. */
    @Test
    public void newChildDeviceReportedThenPageReleases() throws Exception {
        cloud.addAccount("hub@x.com", "secret1");
        cloud.addDevice("hub@x.com", "xxxxS_hub1", "Hub");
        Signed.in(cloud, "hub@x.com");
        ActivityController<CLXReactNativeActivity> page = open(
                WebActivityIntents.createAddChildrenIntent(RuntimeEnvironment.getApplication(), "xxxxS_hub1"));
        // Starts watching the hub for a new child, with no parameters and no callback.
        page.get().getHybridModule().call("checkChildDevice", null, null);
        // The pause lets the check start before the child exists, so the child added next appears
        // as a change rather than as part of the starting state.
        Thread.sleep(1500);
        CloudState.Device child = cloud.addDevice("hub@x.com", "xxxxS_cam7", "Porch child");
        // The parent mac and channel number attach the new device to the hub; the answer must then
        // carry code 0 and the child's name.
        child.parentMac = "xxxxS_hub1";
        child.channelNo = "1";
        // Moves the main looper clock six seconds ahead so timed work queued on it runs now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        waitFor(15, () -> answers.containsKey("checkChildDevice"));
        assertTrue(answers.get("checkChildDevice"), answers.get("checkChildDevice").contains("\"code\":\"0\"")
                && answers.get("checkChildDevice").contains("Porch child"));
        // Leaving the page is played as pause, stop and destroy on the controller after the answer
        // has arrived.
        page.pause().stop().destroy();
    }

    /** The cloud pushes a refusal for a camera bound to someone else: the page gets the code and a masked owner. */
    @Test
    public void addRefusedByCloudMasksPreviousOwner() throws Exception {
        cloud.addAccount("owner@x.com", "secret1");
        Signed.in(cloud, "owner@x.com");
        HybridModule module = open(WebActivityIntents.createAddDeviceIntent(RuntimeEnvironment.getApplication())).get().getHybridModule();
        // Each pair is the previous owner as the cloud sends it and the masked form the page must
        // get: 13812345678 keeps its first three and last four digits as 138****5678, and a mail
        // keeps only the first and last character before the at sign.
        String[][] cases = {{"13812345678", "138****5678"}, {"abcd@mail.com", "a***d@mail.com"}};
        for (String[] c : cases) {
            // Without clearing, the first round's answer would satisfy the second round's wait at
            // once.
            answers.clear();
            module.call("addDevicesById", "{\"deviceId\":\"xxxxS_taken\"}", null);
            JSONObject refusal = new JSONObject().put("errorcode", "1113").put("deviceid", "xxxxS_taken").put("oldmobile", c[0]);
            // The refusal reaches the module as an AddNewCameraError event dispatched through the
            // connection manager, not as a reply to the call.
            ConnectionManager.getInstance().dispatch(NotificationHub.EventType.AddNewCameraError, refusal, null);
            waitFor(() -> answers.containsKey("addDevicesById"));
            String answer = answers.get("addDevicesById");
            // The answer carries code 1113, the masked owner, and a deviceId with everything up to
            // the underscore removed, so xxxxS_taken is reported as taken.
            assertTrue(answer, answer.contains("\"code\":\"1113\"") && answer.contains(c[1]) && answer.contains("\"deviceId\":\"taken\""));
        }
    }

    /** Adding an IoT device to a gateway: the gateway's list grows and the page is told. */
    @Test
    public void iotDeviceAddedUnderGateway() throws Exception {
        cloud.addAccount("iot@x.com", "secret1");
        cloud.addGateway("iot@x.com", "GW0001", "Gateway");
        cloud.addIotDevice("GW0001", "SD0000", "Old lock", "lock");
        Signed.in(cloud, "iot@x.com");
        HybridModule module = open(WebActivityIntents.createAddDeviceIntent(RuntimeEnvironment.getApplication())).get().getHybridModule();
        module.call("addIot2Nvr", "{\"gatewayMac\":\"GW0001\"}", null);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the wait and an idle, the gateway's existing device must not have been reported as
        // the added one.
        assertFalse("the gateway's old device is not the new one", answers.containsKey("addIot2Nvr"));
        cloud.addIotDevice("GW0001", "SD0001", "Lock", "lock");
        // Adding a second device to the gateway is what completes the check, with code 0.
        waitFor(15, () -> answers.containsKey("addIot2Nvr"));
        assertTrue(answers.get("addIot2Nvr"), answers.get("addIot2Nvr").contains("\"code\":\"0\""));
    }
}
