/*
 * Tests that events arriving while the main screen is open change the list or end the session:
 * doorbell sleep, ring and wake pushes, added and deleted cameras, network loss and return, forced
 * logouts and the arm state of IoT gateways. Pushes go through ConnectionManager.dispatch followed
 * by idle. Each test then checks the list text, the activity started, stored preferences or the
 * device manager. The @Before method seeds a Doorbell-model device BELL and a camera CAM for USER,
 * drops cached ads and stores the consent flag.
 */
package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;

import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.OneButtonCallActivity;
import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.iot.IOTManager;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.h.a.session.NotificationHub.EventType;
import com.link.core.ConnectionManager;
import com.messaging.core.event.DoorbellEvent;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudStateAccess;
import com.v2.clsdk.iot.model.IOTGateWayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Device events, IoT pushes and forced logouts reaching the device list from the start. */
@RunWith(RobolectricTestRunner.class)
public class ListEventsTest extends MainScreenTestBase {
    private static final String BELL = "xxxxS_00000000ff01";
    private static final String CAM = "xxxxS_00000000ff02";

    @Before
    public void seed() {
        CloudStateAccess.clear(cloud);
        AdvertManager.getInstance().setAdvertData(null);
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, BELL, "Bell").model = "Doorbell";
        cloud.addDevice(USER, CAM, "Hall");
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
    }

    /** A push as the messaging SDK delivers it. */
    private static void push(EventType type, Object data) {
        // Dispatches with a null third argument, then calls idle before returning, so the test
        // checks the screen after that call.
        ConnectionManager.getInstance().dispatch(type, data, null);
        idle();
    }

    @Test
    public void doorbellRingSleepAndWakePushesReachTheList() throws Exception {
        NewMainActivity main = openMain().get();
        // The Bell row is looked up before any push, so the list already holds the device.
        row(main, "Bell");

        // The sleep push carries no relay (null host, port 0); after it, the list shows the sleep
        // tip.
        push(EventType.DoorbellSleepOn, new DoorbellEvent(BELL, "100", null, 0));
        waitFor(() -> listText(main).contains(string(R.string.tip_sleep)));

        // a ring opens the call screen once, however often it is delivered
        push(EventType.DoorbellActive, new DoorbellEvent(BELL, "200", "127.0.0.7", 7000));
        // The ring must start a call screen for BELL; the assertion message includes the suspended
        // state to help diagnose a failure.
        Intent call = nextActivity();
        assertTrue("suspended=" + ApplicationManager.getInstance().isSuspended(), call != null);
        assertEquals(OneButtonCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(BELL, call.getStringExtra(".src"));
        // A second nextActivity returns null, so the ring started one activity only.
        assertNull(nextActivity());
        // Delivering the same ring again starts no new call.
        push(EventType.DoorbellActive, new DoorbellEvent(BELL, "200", "127.0.0.7", 7000));
        assertNull(nextActivity());
        assertTrue(reported("70011"));

        // the wake-up push hands the new relay on
        push(EventType.DoorbellWakeup, new DoorbellEvent(BELL, "300", "127.0.0.8", 7001));
        // The wake-up push's host and port replace the device's relay values.
        assertEquals("127.0.0.8", DeviceManager.getInstance().getDevice(null, BELL).getRelayServerHost());
        assertEquals(7001, DeviceManager.getInstance().getDevice(null, BELL).getRelayServerPort());

        // A ConnectionState push of type 1 with data 0 must be reported under code 70012.
        push(EventType.ConnectionState, "{\"type\":1,\"data\":0}");
        assertTrue(reported("70012"));

        // motion: a notification, not a call
        push(EventType.DoorbellPIR, new DoorbellEvent(BELL, "400", null, 0));
        // Motion posts exactly one notification and starts no activity.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNull(nextActivity());
    }

    @Test
    public void aSleepingCameraWakesFromItsRow() throws Exception {
        // The capability is set before opening, so the list's device already has it.
        cloud.getDevice(CAM).supports.put("profile/general/webSocket", "1");
        NewMainActivity main = openMain().get();
        row(main, "Hall");
        // Here the sleep push is sent for the camera CAM, not the doorbell; its row then offers
        // the wake-up text.
        push(EventType.DoorbellSleepOn, new DoorbellEvent(CAM, "100", null, 0));
        waitFor(() -> listText(main).contains(string(R.string.click_wakeup)));
        // Tapping the wake-up text opens the live player for CAM.
        viewWithText(row(main, "Hall"), string(R.string.click_wakeup)).performClick();
        Intent live = nextActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM, live.getStringExtra(".src"));
        // the camera reports it is awake: its row is online again
        push(EventType.DoorbellSleepOff, new DoorbellEvent(CAM, "100", null, 0));
        // After the sleep-off push, the list shows neither the sleep text nor the disconnected
        // text.
        waitFor(() -> !listText(main).contains(string(R.string.tip_sleep)) && !listText(main).contains(string(R.string.homepage_camera_list_disconnect)));
    }

    @Test
    public void addedAndDeletedCameraPushesChangeTheList() throws Exception {
        NewMainActivity main = openMain().get();
        row(main, "Hall");
        // a new base station goes to the top
        // the stand-in pushes the new device at once: under its lock it is listed as a base station only
        synchronized (cloud.getState()) {
            // Setting the model while holding the cloud state's lock means anything that reads the
            // state under that lock already sees a BaseStation.
            cloud.addDevice(USER, "xxxxS_00000000ff03", "Porch").model = "BaseStation";
        }
        // The AddNewCamera push carries the new device's id.
        push(EventType.AddNewCamera, "xxxxS_00000000ff03");
        row(main, "Porch");
        // The base station must come first in the list text.
        waitFor(() -> listText(main).startsWith("Porch"));
        // DeleteCamera removes Hall from the list while Porch stays.
        push(EventType.DeleteCamera, CAM);
        waitFor(() -> row(main, "Porch") != null && !listText(main).contains("Hall"));
    }

    @Test
    public void lostNetworkShowsTheErrorAndItsReturnLogsInAgain() throws Exception {
        NewMainActivity main = openMain().get();
        row(main, "Hall");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the app see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Tapping a row while offline shows the can't-connect dialog and starts no player.
        row(main, "Hall").performClick();
        waitFor(() -> dialogShowing(string(R.string.common_cant_connect)) != null);
        assertNull(nextActivity());

        // back online: the dropped session logs in again by itself
        CloudAccountManager.loginState = 0;
        shadowOf(cm).setActiveNetworkInfo(online);
        main.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            waitFor(CloudAccountManager::isLoggedIn);
        } catch (AssertionError e) {
            throw new AssertionError("state=" + CloudAccountManager.loginState + " token=" + CloudAccountManager.getToken() + " next=" + nextActivity());
        }
    }

    @Test
    public void passwordChangeRemovedAccountAndAbnormalLoginEndTheSession() throws Exception {
        NewMainActivity main = openMain().get();
        row(main, "Hall");
        // A password change must open exactly one login page flagged passwordchanged, log out and
        // empty the stored cloud token.
        push(EventType.ChangePassword, null);
        Intent login = nextActivity();
        assertEquals(DHLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(".passwordchanged", false));
        assertNull("one login page only", nextActivity());
        assertFalse(CloudAccountManager.isLoggedIn());
        assertEquals("", PrefsHelper.getInstance(main, "GeneralInfo").getString(".cloudtoken", ""));

        // Each case opens a fresh main screen first, because the previous push ended the session.
        main = openMain().get();
        row(main, "Hall");
        push(EventType.RemoveAccount, null);
        // Account removal starts exactly one page flagged DeleteAccountSuccess.
        assertTrue(nextActivity().getBooleanExtra(".DeleteAccountSuccess", false));
        assertNull(nextActivity());

        main = openMain().get();
        row(main, "Hall");
        // An abnormal login opens the login page, shows the abnormal-login toast and logs out.
        push(EventType.AbnormalLogin, null);
        assertEquals(DHLoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(string(R.string.homepage_abnormal_login_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(CloudAccountManager.isLoggedIn());

        // the cloud no longer takes the token (205): the list's next pull ends the session
        main = openMain().get();
        row(main, "Hall");
        CloudStateAccess.clear(cloud);
        ((CameraListFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        Intent[] next = {null};
        // The array slot keeps the intent the polling lambda finds, because a lambda cannot assign
        // a local variable.
        waitFor(() -> (next[0] = nextActivity()) != null);
        assertTrue(next[0].getBooleanExtra(".passwordchanged", false));
    }

    @Test
    public void gatewaysDoorLocksAndTheirArmStateFollowTheIotSdk() throws Exception {
        // The gateway id is CAM's last 12 characters: "xxxxS_00000000ff02" gives 00000000ff02.
        String gw = CAM.substring(CAM.length() - 12);
        cloud.addGateway(USER, gw, "Hub");
        cloud.addIotDevice(gw, "ab00000000c1", "Front lock", "doorLock");
        NewMainActivity main = openMain().get();
        // The expected row text is the door-lock string filled in with the gateway id.
        String lock = string(R.string.camera_list_door_lock, gw);
        waitFor(() -> {
            row(main, "Hall");
            return listText(main).contains(lock);
        });
        // each of the list's startup updates loads the gateways anew: push once they stay for 1 s
        IOTGateWayInfo[] loaded = {null};
        // Tracks when the first gateway object last changed by identity. The wait ends only once
        // that same object has stayed for over 1000 ms, so the pushes below act on the instance
        // the list keeps.
        long[] since = {0};
        waitFor(() -> {
            java.util.List<IOTGateWayInfo> now = IOTManager.getInstance().getLocalGateWayList();
            if (now.isEmpty() || now.get(0) != loaded[0]) {
                loaded[0] = now.isEmpty() ? null : now.get(0);
                since[0] = System.currentTimeMillis();
            }
            return loaded[0] != null && System.currentTimeMillis() - since[0] > 1000;
        });
        IOTGateWayInfo info = loaded[0];
        // The gateway starts at defence 1; the test expects the defence push to leave it at 0 and
        // the undefence push to set it back to 1 on the same object.
        assertEquals(1, info.getDefense());

        push(EventType.IotDeviceOperation, "{\"type\":\"1\",\"mac\":\"" + gw + "\",\"operateInfo\":{\"result\":\"success\",\"ops\":\"defence\"}}");
        assertEquals(0, info.getDefense());
        push(EventType.IotDeviceOperation, "{\"type\":\"1\",\"mac\":\"" + gw + "\",\"operateInfo\":{\"result\":\"success\",\"ops\":\"undefence\"}}");
        assertEquals(1, info.getDefense());
    }

    /** With the top ad on, the list ends in one "add" row (a blank spacer); door locks go above it, at start and on refresh. */
    @Test
    public void doorLocksStayAboveTheSingleAddRow() throws Exception {
        String gw = CAM.substring(CAM.length() - 12);
        cloud.addGateway(USER, gw, "Hub");
        cloud.addIotDevice(gw, "ab00000000c1", "Front lock", "doorLock");
        // A banner ad is added so that, per the method comment, the list carries the top ad and
        // the spacer row.
        cloud.addAd("28", "Banner", cloud.getBaseUrl() + "/ad.png", "https://shop.invalid/banner", "", 1);
        DeviceManager.getInstance().clear();
        // Sign-in follows the emptied device manager, so the list is loaded through the login
        // route.
        NewMainActivity main = opened(SignIn.toMain(cloud, USER, "secret1")).get();
        CameraListFragment fragment = (CameraListFragment) main.getSupportFragmentManager().getFragments().get(0);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        String lock = string(R.string.camera_list_door_lock, gw);
        // Round 0 checks the list at start; round 1 refreshes first and checks again.
        for (int round = 0; round < 2; round++) {
            if (round > 0) {
                fragment.onRefresh();
            }
            waitFor(() -> {
                row(main, "Hall");
                // Waits until the refresh spinner is off and the door-lock text is listed.
                return !refresh.isRefreshing() && listText(main).contains(lock);
            });
            // rows without text: the banner on top and the add row, which must be single and last
            String rows = listText(main);
            // The text must end with the lock row followed by ;||, and || may occur only at the
            // very end. For example, a second empty row placed earlier would put another || before
            // the end and fail the check.
            assertTrue(rows, rows.endsWith(lock + ";||") && rows.indexOf("||") == rows.length() - 2);
        }
    }
}
