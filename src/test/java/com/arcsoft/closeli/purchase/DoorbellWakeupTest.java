package com.arcsoft.closeli.purchase;

import static com.h.a.p2p.SessionRouterTest.fetchDevice;
import static com.h.a.p2p.SessionRouterTest.login;
import static com.h.a.p2p.SessionRouterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.arcsoft.closeli.CloudTestBase;
import com.h.a.p2p.SessionRouter;
import com.link.core.device.CameraStandIn;
import com.privarex.devicecomponents.Device;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.cloud.standin.CloudState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Waking a doorbell and saving a device setting, as the live and list pages do. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellWakeupTest extends CloudTestBase {
    /**
     * Bell id for the server path; an id with different last characters is unknown to the cloud
     * and gets a refusal.
     */
    static final String BELL = "bellS_00aa11bb22dd";

    /**
     * Stores whatever result arrives, with the type argument left open; each call makes a new
     * anonymous subclass.
     */
    static <T> ResultCallback<T> into(AtomicReference<T> ref) {
        return new ResultCallback<T>() {
            @Override
            public void onResult(T result) {
                ref.set(result);
            }
        };
    }

    /** Typed as the pages type it: the result class is read from the callback's class. */
    static ResultCallback<EsdRequestResult> saved(AtomicReference<EsdRequestResult> ref) {
        // The type argument is fixed here; with an open T, the callback's class would not show
        // that the result is an EsdRequestResult.
        return new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                ref.set(result);
            }
        };
    }

    /**
     * Returns the reference without waiting. When cancel is true the flag is set just after wakeup
     * returns, so an answer arriving later must leave the reference null.
     */
    static AtomicReference<BellWakeUpResult> wake(String deviceId, boolean cancel) {
        AtomicReference<BellWakeUpResult> got = new AtomicReference<>();
        // the caller's shape (MultiPlayerSubView): onResult
        DoorbellWakeup task = new DoorbellWakeup(deviceId, into(got));
        task.wakeup();
        task.setCancelled(cancel);
        return got;
    }

    @Test
    public void serverWakeupWakesTheBellAndAnswersTheCaller() throws Exception {
        login("bell@example.com");
        CloudState.Device seeded = cloud.addDevice("bell@example.com", BELL, "Door");
        // The bell starts asleep with a seeded relay. The answer must carry failflag 0 and that
        // relay host, and the cloud must then list the bell as awake.
        seeded.asleep = true;
        seeded.relayHost = "relay-w.test";
        seeded.relayPort = 6000;
        fetchDevice(BELL);
        AtomicReference<BellWakeUpResult> got = wake(BELL, false);
        assertTrue(waitUntil(() -> got.get() != null));
        assertEquals(0, got.get().getFailflag());
        assertEquals("relay-w.test", got.get().getRelayhost());
        assertFalse(cloud.getDevice(BELL).asleep);

        // an unknown bell is refused; a cancelled wake-up tells its caller nothing
        AtomicReference<BellWakeUpResult> unknown = wake("bellS_00aa11bb22ee", false);
        assertTrue(waitUntil(() -> unknown.get() != null));
        assertEquals(404, unknown.get().getFailflag());
        AtomicReference<BellWakeUpResult> cancelled = wake(BELL, true);
        // The pause gives the cancelled request time to finish, and a null reference shows the
        // callback never ran.
        Thread.sleep(1500);
        assertNull(cancelled.get());
    }

    @Test
    public void p2pWakeupWakesTheCameraAndMovesItsStreamsToTheLookedUpRelay() throws Exception {
        login("bell2@example.com");
        CloudState.Device seeded = cloud.addDevice("bell2@example.com", "bellS_00aa11bb22ff", "Gate");
        // Setting this support key to "1" makes the fetched device report p2p wake-up, which
        // switches the wake-up to the p2p path.
        seeded.supports.put("profile/general/p2pwakeup", "1");
        seeded.relayHost = "relay-p.test";
        seeded.relayPort = 7000;
        Device device = fetchDevice("bellS_00aa11bb22ff");
        assertTrue(device.supportsP2PWakeup());
        CameraStandIn camera = CameraStandIn.get("bellS_00aa11bb22ff");
        camera.sleep();
        // the live stream the page holds: its link is open while the camera sleeps
        SessionRouter.getInstance().getStreamSession(false, 0, false, false, false, device.getSrcId(), 0, null, null, -1,
                false, null, null, -1, false, null, null, null, null).readData(0, 0, null);

        wake(device.getSrcId(), false);
        assertTrue(waitUntil(() -> "relay-p.test".equals(camera.getRelayHost())));
        assertTrue(camera.isAwake());
        assertEquals(7000, camera.getRelayPort());
    }

    @Test
    public void settingSaverKeepsTheSettingInTheCloud() throws Exception {
        login("saver@example.com");
        cloud.addDevice("saver@example.com", "camrS_00aa11bb2200", "Hall");
        AtomicReference<EsdRequestResult> title = new AtomicReference<>();
        // Setting 1 with "Porch" is stored under profile/general/title, and setting 2 with
        // Boolean.TRUE below is stored as "On" under profile/general/motionDetection.
        SettingSaver.sendSetting("camrS_00aa11bb2200", 0, 1, "Porch", saved(title));
        assertTrue(waitUntil(() -> title.get() != null));
        assertEquals(0, title.get().getFailflag());
        assertEquals("Porch", cloud.getDevice("camrS_00aa11bb2200").settings.get("profile/general/title"));

        AtomicReference<EsdRequestResult> motion = new AtomicReference<>();
        SettingSaver.sendSetting("camrS_00aa11bb2200", 0, 2, Boolean.TRUE, saved(motion));
        assertTrue(waitUntil(() -> motion.get() != null));
        assertEquals("On", cloud.getDevice("camrS_00aa11bb2200").settings.get("profile/general/motionDetection"));

        // a device of another account is not changed
        cloud.addAccount("other@example.com", "pw");
        cloud.addDevice("other@example.com", "camrS_00aa11bb2201", "Theirs");
        AtomicReference<EsdRequestResult> refused = new AtomicReference<>();
        SettingSaver.sendSetting("camrS_00aa11bb2201", 0, 1, "Mine", saved(refused));
        assertTrue(waitUntil(() -> refused.get() != null));
        assertEquals(404, refused.get().getFailflag());
        assertNull(cloud.getDevice("camrS_00aa11bb2201").settings.get("profile/general/title"));
    }
}
