/*
 * Drives the add-device React Native page the way a user reaches it, through the add button of a
 * device list. Each test then calls the page's hybrid module methods by name and checks either the
 * activity that starts or the JSON answer the page returns. The answers are caught by a JsCallback
 * that the shared openAddPage helper installs. Tests with cloud-side checks move the main looper
 * clock with idleFor so that timeouts and polling happen on the test's schedule. Where a check
 * sleeps through SystemClock, the WaitingSleep shadow is used.
 */
package com.arcsoft.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.DeviceListSubActivity;
import android.support.v4.content.LocalBroadcastManager;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.hybirdbridge.Signed;
import com.arcsoft.closeli.purchase.FreePurchaseAcivity;
import com.arcsoft.closeli.utils.UrlConfig;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;

@RunWith(RobolectricTestRunner.class)
public class AddDevicePageTest extends CloudTestBase {

    /**
     * Holds the last JSON each hybrid method answered, keyed by method name. A later answer for
     * the same method replaces an earlier one, so tests clear the map between calls.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /** Device management's add button opens the add page, as the user does. */
    private CLXReactNativeActivity openAddPage(String account) throws Exception {
        // The account must be signed in before the list page is built, or the list has no devices
        // to load.
        Signed.in(cloud, account);
        return openAddPage(Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra(".fragmentType", 1)).setup().get());
    }

    /** The add button of this list page opens the add page. */
    private CLXReactNativeActivity openAddPage(Activity content) throws Exception {
        // The looper is idled first so the list page has finished starting before its add button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        content.findViewById(R.id.iv_add_device).performClick();
        // Under Robolectric the click only records the intent. The page is then built from that
        // same intent, so it gets the extras the list put in.
        Intent next = shadowOf(content).getNextStartedActivity();
        assertEquals(CLXReactNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ADD_Device", next.getStringExtra("MODULE_CODE"));
        CLXReactNativeActivity page = Robolectric.buildActivity(CLXReactNativeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback is swapped in after start-up. Only answers to calls made from here on are
        // recorded.
        page.getHybridModule().methods = new JsCallback((method, json) -> answers.put(method, json));
        return page;
    }

    /**
     * Searches the view tree depth first and returns the first ProgressBar it meets, or null when
     * there is none.
     */
    private static ProgressBar spinner(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = spinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addPageStartsAndRunsItsActions() throws Exception {
        cloud.addAccount("add@x.com", "secret1");
        cloud.addDevice("add@x.com", "xxxxS_hubA", "Hub A");
        CLXReactNativeActivity page = openAddPage("add@x.com");
        // the page asked for its parameters: the spinner is gone
        assertEquals(View.INVISIBLE, spinner(page.getWindow().getDecorView()).getVisibility());
        HybridModule module = page.getHybridModule();
        ShadowActivity shadow = shadowOf(page);

        module.call("goRootWIFI", null, null);
        // Opening the Wi-Fi settings is started for a result, with request code 10.
        ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
        assertEquals(10, wifi.requestCode);

        module.call("adjustScreen", "{\"luminanceLevel\":\"high\",\"alwaysOn\":true}", null);
        // The window changes are applied on the main looper, so it is idled before the attributes
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams window = page.getWindow().getAttributes();
        // A luminance level of "high" comes out as full brightness, 1.0.
        assertEquals(1f, window.screenBrightness, 0.001f);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        module.call("openWebPage", null, "{\"route\":\"/faq\"}");
        assertEquals(DHWebActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        module.call("getQrcodeStr", "{\"ssid\":\"Home\",\"password\":\"pw\"}", null);
        assertTrue(answers.get("getQrcodeStr"), answers.get("getQrcodeStr").contains("Home"));

        // a base station known late (".GetDelaySRCID"): closing the page opens its sub-device list
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(".GetDelaySRCID").putExtra(".src", "xxxxS_hubA"));
        // The broadcast is delivered on the main looper. Idling first makes the page know the base
        // station before it is closed.
        shadowOf(Looper.getMainLooper()).idle();
        module.call("closeToPage", null, null);
        Intent subList = shadow.getNextStartedActivity();
        assertEquals(DeviceListSubActivity.class.getName(), subList.getComponent().getClassName());
        assertEquals("xxxxS_hubA", subList.getStringExtra(".PARENT_MAC"));
        assertTrue(page.isFinishing());
    }

    /** A camera added by id shows up in the cloud: success, then the trial check (refused, then allowed). */
    @Test
    public void addByIdFindsCameraAndOffersTrialOnlyWhenAllowed() throws Exception {
        cloud.addAccount("trial@x.com", "secret1");
        CLXReactNativeActivity page = openAddPage("trial@x.com");

        page.getHybridModule().call("addDevicesById", "{\"deviceId\":\"xxxxS_new1\"}", null);
        cloud.addDevice("trial@x.com", "xxxxS_new1", "New");
        waitFor(20, () -> answers.containsKey("addDevicesById"));
        assertTrue(answers.get("addDevicesById"), answers.get("addDevicesById").contains("\"code\":\"0\"")
                && answers.get("addDevicesById").contains("new1"));
        // Half a second of real time and an idle give any trial offer a chance to start. None must
        // start while the trial is not allowed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Clearing the map keeps the wait below from ending on the first camera's answer.
        answers.clear();
        page.getHybridModule().call("addDevicesById", "{\"deviceId\":\"xxxxS_new2\"}", null);
        cloud.addDevice("trial@x.com", "xxxxS_new2", "New 2");
        CloudStateAccess.setTrialAllowed(cloud, "xxxxS_new2", true, "{\"days\":7}");
        waitFor(20, () -> answers.containsKey("addDevicesById"));
        // The trial offer starts through the application after the answer, so it is waited for and
        // not taken straight away.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent trial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FreePurchaseAcivity.class.getName(), trial.getComponent().getClassName());
        assertTrue(trial.getStringExtra("..WebViewPostData"), trial.getStringExtra("..WebViewPostData").contains("days"));
        // the offer page's button leads to the trial purchase page
        FreePurchaseAcivity offer = Robolectric.buildActivity(FreePurchaseAcivity.class, trial).setup().get();
        // Posts the offer page's button message into its web view, as its script would.
        Signed.post(Signed.webView(offer.getWindow().getDecorView()),
                "{\"action\":\"message\",\"params\":{\"activity\":\"goBuyServiceTrial\"}}", "");
        assertEquals(UrlConfig.TRIAL_SERVICE_URL, shadowOf(offer).getNextStartedActivity().getStringExtra("..url"));
        assertTrue(offer.isFinishing());
    }

    /**
     * SystemClock.sleep as on a phone: it waits until the clock the test drives has moved on.
     * Robolectric's own only moves the clock on, so a 5-second poll loop would spin.
     */
    @Implements(android.os.SystemClock.class)
    public static class WaitingSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The deadline is taken on the clock the test drives. With uptime 1000 and millis 5000
            // it is 6000, and the loop only ends once idleFor has moved uptime to 6000 or past it.
            long until = uptimeMillis() + millis;
            while (uptimeMillis() < until) {
                try {
                    // Sleeping 5 ms of real time between checks lets the test thread move the
                    // clock meanwhile.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // On interrupt the flag is set again and the sleep ends early, leaving it to
                    // the caller to notice.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Adding by cable waits for the cloud's word (rule 5), by scan it also polls the list (rule 1001): both end in success once the camera is bound. */
    @Test
    @Config(shadows = WaitingSleep.class)
    public void wireAndScanChecksSucceedOnceTheCameraIsBound() throws Exception {
        cloud.addAccount("wire@x.com", "secret1");
        CLXReactNativeActivity page = openAddPage("wire@x.com");
        // Each row gives the method, the rule it is called with, and the device id the cloud binds
        // later.
        String[][] adds = {{"addDeviceByWire", "5", "xxxxS_wire1"}, {"addDeviceByScan", "1001", "xxxxS_scan1"}};
        for (String[] add : adds) {
            // For example the first row sends {"rule":5,"deviceId":"xxxxS_wire1"}.
            page.getHybridModule().call(add[0], "{\"rule\":" + add[1] + ",\"deviceId\":\"" + add[2] + "\"}", null);
            // Twelve seconds of clock pass with the device still unbound, and no answer must come
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertNull(answers.get(add[0]));
            cloud.addDevice("wire@x.com", add[2], "Cam");
            waitFor(20, () -> {
                // Each poll moves the clock on 1 s, so checks that sleep between cloud queries
                // wake up and query again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return answers.containsKey(add[0]);
            });
            assertTrue(answers.get(add[0]), answers.get(add[0]).contains("\"code\":\"0\""));
        }
    }

    /** Idles the main looper after a moment for the cloud's answers, then moves the clock on. */
    private static void idleFor(int seconds) throws Exception {
        // The real 300 ms lets cloud replies arriving off the main thread land before the looper
        // runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** From a base station's sub-device list: a new camera that is not its child fails the check at the timeout, its child passes it. */
    @Test
    public void childCheckAnswersOnlyForAChildOfTheBaseStation() throws Exception {
        cloud.addAccount("hub@x.com", "secret1");
        // The hub is marked as a base station, so its sub-device list can open the add page.
        cloud.addDevice("hub@x.com", "xxxxS_hub1", "Hub").model = "BaseStation";
        Signed.in(cloud, "hub@x.com");
        CLXReactNativeActivity page = openAddPage(Robolectric.buildActivity(DeviceListSubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceListSubActivity.class).putExtra(".PARENT_MAC", "xxxxS_hub1")).setup().get());
        // Each row gives the new device, its parent (none for the first), and the text its answer
        // must contain. The camera without a parent ends in code 1, and the hub's child is
        // answered with its name.
        String[][] adds = {{"xxxxS_plain1", null, "\"code\":\"1\""}, {"xxxxS_child1", "xxxxS_hub1", "\"name\":\"Cam xxxxS_child1\""}};
        for (String[] add : adds) {
            answers.clear();
            // The check starts with no new device in the cloud, and the device is added a clock
            // second later.
            page.getHybridModule().call("checkChildDevice", null, null);
            idleFor(1);
            // Locking the cloud state makes the device appear with its parent already set, never
            // without it.
            synchronized (cloud.getState()) {
                cloud.addDevice("hub@x.com", add[0], "Cam " + add[0]).parentMac = add[1];
            }
            // The loop allows up to 13 steps of 5 s, which is 65 s of clock, and stops as soon as
            // an answer comes.
            for (int i = 0; i < 13 && !answers.containsKey("checkChildDevice"); i++) {
                idleFor(5);
            }
            // String.valueOf keeps the failure message readable if no answer came at all.
            assertTrue(String.valueOf(answers.get("checkChildDevice")), answers.get("checkChildDevice").contains(add[2]));
        }
    }

    /** Adding a gateway: the check ends in success once the cloud binds it, and the device list then shows it. */
    @Test
    @Config(shadows = WaitingSleep.class)
    public void gatewayCheckSucceedsOnceTheGatewayIsBound() throws Exception {
        cloud.addAccount("gw@x.com", "secret1");
        CLXReactNativeActivity page = openAddPage("gw@x.com");
        page.getHybridModule().call("addIot", "{\"gatewayMac\":\"00000000dd01\"}", null);
        // Twelve seconds pass before the gateway is bound, and the check must still be waiting.
        idleFor(12);
        assertNull(answers.get("addIot"));
        cloud.addGateway("gw@x.com", "00000000dd01", "Gate hub");
        // the device list learns of it (here no main screen follows the cloud's word, so it asks)
        boolean[] listed = {false};
        DeviceManager.getInstance().fetchDevices(null, list -> listed[0] = true);
        waitFor(() -> listed[0]);
        waitFor(20, () -> {
            idleFor(1);
            return answers.containsKey("addIot");
        });
        assertTrue(answers.get("addIot"), answers.get("addIot").contains("\"code\":\"0\""));
        // A fresh list page built from stored state must show the gateway by its name.
        ContentActivity list = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra(".fragmentType", 1)).setup().get();
        assertTrue(viewWithText(list.getWindow().getDecorView(), "Gate hub") != null);
    }

    /** Changing a camera's Wi-Fi: with no word from the camera the check ends in failure after two minutes. */
    @Test
    public void wifiChangeCheckTimesOut() throws Exception {
        cloud.addAccount("wifi@x.com", "secret1");
        CLXReactNativeActivity page = openAddPage("wifi@x.com");
        // A Wi-Fi change names no device, so only the camera's own word could end the check.
        page.getHybridModule().call("addDeviceByScan", "{\"changeWifi\":true}", null);
        // The short real sleep lets the check start before the clock is moved.
        Thread.sleep(200);
        // At 119 s there is no answer yet. The 2 s after bring the clock to 121 s, past the
        // two-minute mark, and the answer is code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertNull(answers.get("addDeviceByScan"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(String.valueOf(answers.get("addDeviceByScan")), answers.get("addDeviceByScan").contains("\"code\":\"1\""));
    }
}
