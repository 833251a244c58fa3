package com.h.a.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.h.a.c.PeerId;
import com.h.a.session.NotificationHub;
import com.h.a.session.PlaybackSession;
import com.h.a.session.TcpSession;
import com.link.core.ConnectionManager;
import com.link.core.device.CameraStandIn;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The device session layer as the app starts, logs on, suspends and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class SessionRouterTest extends CloudTestBase {
    static final String CAM = "camrS_00aa11bb22cc";

    /**
     * Polls up to 250 times, idling the main looper and then sleeping 20 ms each round, which is
     * about 5 s of real time. It returns the condition's final value, so callers assert on it.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Signs in through the app's login call; the session layer then logs on to P2P. */
    public static void login(String account) throws InterruptedException {
        if (cloud.getAccount(account) == null) {
            cloud.addAccount(account, "pw123456");
        }
        // Logging out first makes the login start a fresh logon even if another test left one
        // running.
        CloudAccountManager.logout();
        // -99 marks "no callback yet", and the wait ends on any other code.
        final int[] code = {-99};
        CloudAccountManager.login(account, "pw123456", "", (c, info) -> code[0] = c);
        assertTrue(waitUntil(() -> code[0] != -99));
        assertEquals(0, code[0]);
    }

    /** The device as the app's device list fetches it from the cloud. */
    public static Device fetchDevice(String srcId) throws InterruptedException {
        // The list is a copy-on-write one because the fetch callback fills it while the test
        // thread reads it.
        final List<Device> got = new CopyOnWriteArrayList<>();
        final boolean[] done = {false};
        DeviceManager.getInstance().fetchDevices(null, list -> {
            if (list != null) {
                got.addAll(list);
            }
            done[0] = true;
        });
        assertTrue(waitUntil(() -> done[0]));
        for (Device d : got) {
            if (srcId.equals(d.getSrcId())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Each test starts with the camera online and the logged-on flag cleared, so its own wait for
     * logon means something.
     */
    @Before
    public void cameraOn() {
        CameraStandIn.get(CAM).setOnline(true);
        ConnectionManager.getInstance().setLoggedOn(false);
    }

    @Test
    public void loginLogsOnToP2PAndSuspendResumeStopsAndReconnects() throws Exception {
        login("sess@example.com");
        assertTrue(waitUntil(() -> ConnectionManager.getInstance().isLoggedOn()));
        assertTrue(PlaybackManager.getInstance().isConnected());
        assertEquals("sess@example.com", PlaybackManager.getInstance().getId());

        ActivityController<DHLoginActivity> page = Robolectric.buildActivity(DHLoginActivity.class).setup();
        page.pause();
        // After the pause, 11 s of clock pass so the session layer sees the app in the background
        // and logs off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitUntil(() -> !ConnectionManager.getInstance().isLoggedOn()));
        assertFalse(PlaybackManager.getInstance().isConnected());

        page.resume();
        assertTrue(waitUntil(() -> ConnectionManager.getInstance().isLoggedOn()));
        assertTrue(PlaybackManager.getInstance().isConnected());
        // The stream key's part before the first "/" must be the cloud token from the new logon.
        assertEquals(AppContext.getInstance().getToken(), PlaybackManager.getInstance().getStreamKey("x").split("/")[0]);
    }

    /**
     * Fixes every argument but the kind of stream, the encryption iv and the channel, and always
     * asks for camera CAM.
     */
    static TcpSession live(boolean playback, boolean sdCard, boolean newP2P, int type, String iv2, int channelNo) {
        return SessionRouter.getInstance().getStreamSession(false, type, playback, sdCard, newP2P, CAM, 0, null, null, -1,
                false, null, null, channelNo, false, iv2, null, null, null);
    }

    @Test
    public void streamSessionsAreRoutedByKindCachedByKeyAndFollowTheRelay() throws Exception {
        login("route@example.com");
        assertTrue(waitUntil(() -> ConnectionManager.getInstance().isLoggedOn()));
        TcpSession tcp = live(false, false, false, 0, null, 0);
        assertTrue(tcp instanceof TcpSessionImpl);
        // The same arguments return the cached session object.
        assertSame(tcp, live(false, false, false, 0, null, 0));
        // an encrypted stream does not reuse the plain one, and the reverse
        TcpSession encrypted = live(false, false, false, 0, "iv", 0);
        assertNotSame(tcp, encrypted);
        assertEquals(8, encrypted.getFeature());
        tcp = live(false, false, false, 0, null, 0);
        assertNotSame(encrypted, tcp);
        // only SD card playback is served; old-P2P devices get the P2P session while online
        assertNull(live(true, false, false, 0, null, 0));
        TcpSession p2p = live(true, true, false, 0, null, 0);
        assertTrue(p2p instanceof P2PSessionImpl);
        // Live stream type 1 is served by the same P2P session as SD card playback.
        assertSame(p2p, live(false, false, false, 1, null, 0));
        assertTrue(live(true, true, true, 0, null, 0) instanceof TcpSessionImpl);

        // a relay change reaches the open link of the cached stream; a failed lookup changes nothing
        assertNotNull(tcp.readData(0, 0, null));
        SessionRouter.getInstance().updateRelayIPAndPort(CAM, "", "relay-a.test", 4443, "0");
        assertEquals("relay-a.test", CameraStandIn.get(CAM).getRelayHost());
        // An answer with sdkCode -1 counts as a failed lookup and leaves the relay host unchanged.
        // With sdkCode 0 the new port 5000 reaches the camera.
        SessionRouter.getInstance().handleTcpBuffer("relay-b.test", 5000, "{\"sdkCode\":-1}", -1, "0");
        assertEquals("relay-a.test", CameraStandIn.get(CAM).getRelayHost());
        SessionRouter.getInstance().handleTcpBuffer("relay-b.test", 5000, "{\"sdkCode\":0}", -1, "0");
        assertEquals(5000, CameraStandIn.get(CAM).getRelayPort());

        // a network reconnect closes the relay (broadcast) links; they open again on next use
        PlaybackSession broadcast = SessionRouter.getInstance().getBroadcastSession();
        int viewers = CameraStandIn.get(CAM).getViewers();
        // Opening the broadcast session adds one viewer at the camera and closing it removes that
        // one. Opening again succeeds with 0.
        assertEquals(0, broadcast.open(new PeerId(CAM + "_720p"), null));
        assertEquals(viewers + 1, CameraStandIn.get(CAM).getViewers());
        broadcast.close();
        assertEquals(viewers, CameraStandIn.get(CAM).getViewers());
        assertEquals(0, broadcast.open(new PeerId(CAM + "_720p"), null));

        // no network while playing is paused
        SessionRouter.getInstance().setEnabled(false);
        assertNull(tcp.readData(0, 0, null));
        SessionRouter.getInstance().setEnabled(true);
        assertNotNull(tcp.readData(0, 0, null));

        // With the camera offline and the router stopped, no session is handed out.
        CameraStandIn.get(CAM).setOnline(false);
        SessionRouter.getInstance().stop();
        assertNull(live(false, false, false, 1, null, 0));
    }

    @Test
    public void refusedP2PLoginIsReportedOnceAndAnUnreachableOneRetried() throws Exception {
        // Logging out keeps the app's own logon from running alongside the direct connect calls
        // below.
        CloudAccountManager.logout();
        final CopyOnWriteArrayList<Object> errors = new CopyOnWriteArrayList<>();
        // Only P2P login errors are recorded, with their data. Other events and statuses are
        // ignored.
        NotificationHub hub = new NotificationHub() {
            @Override
            public void dispatch(EventType type, Object data, Map<String, String> extras) {
                if (type == EventType.P2PLoginError) {
                    errors.add(data);
                }
            }

            @Override
            public void notifyEvent(String deviceId, String event, Object data) {
            }

            @Override
            public void notifyStatus(String deviceId, String status, Object data) {
            }
        };
        ConnectionManager.getInstance().addListener(hub);
        try {
            // An empty token is refused by the P2P login.
            SessionRouter.getInstance().connect("nobody", "", cloud.getBaseUrl(), "pixplus-aws", "pixplus-aws");
            assertTrue(waitUntil(() -> !errors.isEmpty()));
            // retries are 3 s apart on the session clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(200);
            // After 4 s of clock, more than one 3 s retry gap, the refusal is still reported just
            // once, with code -5.
            assertEquals(1, errors.size());
            assertEquals(-5, errors.get(0));
            assertFalse(ConnectionManager.getInstance().isLoggedOn());

            // a login while the network is down is retried until the network is back
            SessionRouter.getInstance().setEnabled(false);
            SessionRouter.getInstance().connect("nobody", "token-1", cloud.getBaseUrl(), "pixplus-aws", "pixplus-aws");
            Thread.sleep(300);
            assertFalse(ConnectionManager.getInstance().isLoggedOn());
            SessionRouter.getInstance().setEnabled(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(waitUntil(() -> ConnectionManager.getInstance().isLoggedOn()));
            // The logon that failed for lack of network is retried without adding a second error.
            assertEquals(1, errors.size());
        } finally {
            // The listener is removed in finally so later tests do not feed this list.
            ConnectionManager.getInstance().removeListener(hub);
        }
    }
}
