/*
 * Robolectric checks of the player page DHRefactorPlayerActivity, each reached through the
 * LiveTestBase helpers. camera() adds a device to the cloud state. openLive() logs in, taps that
 * device's row on the main list and builds the player from the intent the list starts. The checks
 * use waitFor to poll until the player is playing, then click the page's tool views. They then
 * check the PlayerController state, the concatenated page text, settings seen by CameraStandIn,
 * cloud call counts or the next started activity.
 */
package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.aplink.ApCameraManager;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.closeli.utils.UrlConfig;
import com.h.a.p2p.SessionRouter;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.cloud.standin.CloudState;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The player page reached from the device list row plays and its tools work. */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest extends LiveTestBase {

    @Test
    public void liveVideoPlaysLosesTheCameraAndRetries() throws Exception {
        // The device must be in the cloud state before openLive, because openLive finds the row by
        // the name given here.
        camera("xxxxS_00000000bb01", "Porch");
        DHRefactorPlayerActivity live = openLive("Porch");
        // Playing alone is not enough: the viewer count text must also be on the page before the
        // visibility checks run.
        waitFor(() -> playing(live) && pageText(live).contains("1 watching"));
        assertEquals(View.GONE, live.findViewById(R.id.dhplayerbar_progressbar).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.dh_player).getVisibility());

        // Taking the camera offline through CameraStandIn must turn into the lost-connection text.
        // The assert message carries the whole page text, so a failure shows what was on screen.
        CameraStandIn.get("xxxxS_00000000bb01").setOnline(false);
        waitFor(() -> pageText(live).contains("Camera connection lost"));
        assertFalse(pageText(live), playing(live));
        // The camera is back online before Retry is clicked. clickText returns false when no
        // visible view shows "Retry", which fails the assertTrue.
        CameraStandIn.get("xxxxS_00000000bb01").setOnline(true);
        assertTrue(clickText(live.getWindow().getDecorView(), "Retry"));
        waitFor(() -> playing(live));
        assertFalse(pageText(live).contains("Camera connection lost"));
    }

    @Test
    public void timelinePlaybackAtEachSpeedAndBackToLive() throws Exception {
        camera("xxxxS_00000000bb02", "Yard");
        CloudStateAccess.setCloudPlan(cloud, "xxxxS_00000000bb02", 1, "7-day", 7, 3600);
        long now = System.currentTimeMillis();
        // One recorded event, from 3,600,000 ms (an hour) before now to 3,540,000 ms before now.
        cloud.addEvent("xxxxS_00000000bb02", 1, now - 3600000L, now - 3540000L);
        DHRefactorPlayerActivity live = openLive("Yard");
        waitFor(() -> playing(live));
        // Moving to a recording asks the timeline once.
        int asked = CloudStateAccess.calls(cloud, "/lecam/v1/timeline/list");
        live.findViewById(R.id.live_tab_playback).performClick();
        waitFor(() -> playing(live) && player(live).getCurrentPosition() < now - 3500000L);
        assertEquals(asked + 1, CloudStateAccess.calls(cloud, "/lecam/v1/timeline/list"));
        assertTrue(player(live).getCurrentPosition() >= now - 3600000L);
        String[] labels = {"2x", "4x", "0.5x", "1x"};
        double[] speeds = {2.0, 4.0, 0.5, 1.0};
        // Each click on live_speed moves to the next rate, and labels[i] pairs with speeds[i]. The
        // cycle runs 2x, 4x, 0.5x and ends back at 1x. The trailing ';' matches the label as a
        // whole shown text.
        for (int i = 0; i < labels.length; i++) {
            live.findViewById(R.id.live_speed).performClick();
            idle();
            assertEquals(speeds[i], player(live).getMediaPlayer().getPlaySpeed(), 0.001);
            assertTrue(pageText(live), pageText(live).contains(labels[i] + ";"));
        }
        live.findViewById(R.id.live_tab_live).performClick();
        // Back on live, the position must be within 5,000 ms of the wall clock.
        waitFor(() -> playing(live) && player(live).getCurrentPosition() > System.currentTimeMillis() - 5000);
        // The cloud no longer takes the session's token (205): the timeline's answer ends the session.
        pass(1000);
        // After the clear, the refresh's timeline request gets the answer that ends the session.
        // assertLoggedOut then expects the main screen to start DHLoginActivity with
        // ".passwordchanged" true.
        CloudStateAccess.clear(cloud);
        live.findViewById(R.id.live_timeline_refresh).performClick();
        assertLoggedOut();
    }

    @Test
    public void snapshotRecordingTalkAndMute() throws Exception {
        // Storage and microphone permissions are granted before the page opens, since snapshot,
        // recording and talk all follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        camera("xxxxS_00000000bb03", "Hall");
        DHRefactorPlayerActivity live = openLive("Hall");
        waitFor(() -> playing(live));

        live.findViewById(R.id.live_snapshot).performClick();
        // The parent of a fresh snapshot path is the snapshot folder, which must hold exactly one
        // file after the click.
        File shots = new File(MediaPathHelper.newSnapshotPath(live)).getParentFile();
        waitFor(() -> shots.list().length == 1);
        // The message must name the very file that was saved.
        waitFor(() -> pageText(live).contains("Snapshot saved: " + shots.list()[0]));

        // Too little room (under 100 MB) refuses to record; with room the player writes the file.
        live.findViewById(R.id.live_record).performClick();
        // The refusal is checked right after the click, with no waiting, as the latest toast.
        assertEquals("Not enough storage to record", ShadowToast.getTextOfLatestToast());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        live.findViewById(R.id.live_record).performClick();
        File videos = new File(MediaPathHelper.getRecordDir(live));
        // "REC 00:0" matches a counter from 00:00 to 00:09. The record folder must also hold one
        // file that is not empty.
        waitFor(() -> pageText(live).contains("REC 00:0") && videos.listFiles().length == 1 && videos.listFiles()[0].length() > 0);
        // A second click on live_record stops recording, and the REC text must go.
        live.findViewById(R.id.live_record).performClick();
        idle();
        assertFalse(pageText(live).contains("REC"));

        live.findViewById(R.id.live_talk).performClick();
        waitFor(() -> CameraStandIn.get("xxxxS_00000000bb03").isTalking());
        // With talk running, muting must set the player volume to 0 and show "Sound on" on the
        // page.
        live.findViewById(R.id.live_mute).performClick();
        idle();
        assertEquals(0f, player(live).getMediaPlayer().getVolume(), 0f);
        assertTrue(pageText(live).contains("Sound on;"));
    }

    @Test
    public void qualityPtzAndZoom() throws Exception {
        CloudState.Device drive = camera("xxxxS_00000000bb04", "Drive");
        // Both device values are set before openLive, so they are in place when the page loads the
        // device.
        drive.ptzFeature = 0x10;
        drive.settings.put("profile/general/opticalZoom", "4");
        DHRefactorPlayerActivity live = openLive("Drive");
        waitFor(() -> playing(live));
        CameraStandIn cam = CameraStandIn.get("xxxxS_00000000bb04");
        live.findViewById(R.id.live_quality).performClick();
        // The quality click must reach the camera as setting dp82 set to "1".
        waitFor(() -> "1".equals(cam.getSetting("dp82")));

        View video = live.findViewById(R.id.dh_player);
        int[] at = new int[2];
        video.getLocationOnScreen(at);
        // The centre of the video view in screen coordinates. The touches go to the decor view so
        // the window routes them as it would a real touch.
        float x = at[0] + video.getWidth() / 2f;
        float y = at[1] + video.getHeight() / 2f;
        View root = live.getWindow().getDecorView();
        // A drag 60 px to the left over 20 ms of event time must reach the camera as dp5 holding
        // "value":2.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 30, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 60, y, 0));
        waitFor(() -> String.valueOf(cam.getSetting("dp5")).contains("\"value\":2"));
        // Held, a direction button turns the camera; let go, it stops.
        View up = live.findViewById(R.id.live_ptz_turn_up);
        // The coordinates (1, 1) are local to the button, because the event is dispatched to it
        // directly.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> String.valueOf(cam.getSetting("dp5")).contains("\"value\":4"));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> "0".equals(cam.getSetting("dp5")));

        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs its own id (1); the first keeps the default id 0.
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x - 20;
        pc[0].y = y;
        pc[1].x = x + 20;
        pc[1].y = y;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        // Shifting 1 by 8 bits puts pointer index 1 in the action's index bits, marking the second
        // finger going down.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        pc[0].x = x - 40;
        pc[1].x = x + 40;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
        assertEquals(200, player(live).getDisplayZoom());
        assertTrue(pageText(live), pageText(live).contains("2.0x"));
    }

    @Test
    public void shareOpensTheDevicesSharePage() throws Exception {
        camera("xxxxS_00000000bb07", "Porch");
        DHRefactorPlayerActivity live = openLive("Porch");
        live.findViewById(R.id.live_share).performClick();
        // No wait for playback here: the share click alone must start HyBirdActivity with the
        // hybrid URL, the device id and the current session token.
        Intent share = shadowOf(live).getNextStartedActivity();
        assertEquals(HyBirdActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(UrlConfig.cloudHybridUrl, share.getStringExtra("..url"));
        assertEquals("xxxxS_00000000bb07", share.getStringExtra(".src"));
        assertEquals(AppContext.getInstance().getToken(), share.getStringExtra(".cloudtoken"));
    }

    @Test
    public void fishEyeModesAndCruise() throws Exception {
        // ptzFeature is set on the Device that camera() returns, before the page opens.
        camera("xxxxS_00000000bb05", "Lobby").ptzFeature = 0x800;
        DHRefactorPlayerActivity live = openLive("Lobby");
        waitFor(() -> playing(live));
        live.findViewById(R.id.live_fisheye).performClick();
        live.findViewById(R.id.live_cruise).performClick();
        idle();
        // After fisheye and cruise, the page shows "View 1" and the cruise button reads "Stop
        // cruise".
        assertTrue(pageText(live), pageText(live).contains("View 1;Stop cruise;"));
        live.findViewById(R.id.live_cruise).performClick();
        // No idle() comes before this assert, so the label must already be back to "Cruise" when
        // the click returns.
        assertTrue(pageText(live).contains("View 1;Cruise;"));
    }

    @Test
    public void oneTouchCallTalksOnTheFirstFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        camera("xxxxS_00000000bb06", "Door");
        // row waits until the list shows "Door", so the device is loaded before the call intent
        // arrives.
        row(openMain(), "Door");
        // The notification's call reply reaches the list, which opens the player with it.
        mainController.newIntent(new Intent().putExtra(".src", "xxxxS_00000000bb06").putExtra(".EventStartTime", -1L).putExtra(".startresult", 1)
                .putExtra("common_notification_reply_type", "media_notification_one_touch_call"));
        idle();
        // The player is built from the activity the main screen started. Talk must begin with no
        // click on live_talk.
        DHRefactorPlayerActivity live = play(shadowOf(mainController.get()).getNextStartedActivity());
        waitFor(() -> CameraStandIn.get("xxxxS_00000000bb06").isTalking());
        assertTrue(pageText(live).contains("End talk;"));
    }

    @Test
    public void apCameraPlaysOrShowsItsFailureDialog() throws Exception {
        // Logs in first, so the AP pages open with a session in place.
        openMain();
        // A camera the AP list doesn't hold closes the page at once (create, resume and pause pass).
        DHRefactorPlayerActivity gone = play(new Intent(RuntimeEnvironment.getApplication(), DHRefactorPlayerActivity.class)
                .putExtra(".src", "a0b1c2d3e4ff").putExtra(".AP_KEY3", "key3"));
        // setup() runs create, resume and pause, and the page must already be finishing after it.
        assertTrue(gone.isFinishing());
        // play() reassigns liveController inside the loop, while closePages only reaches the last
        // one. This page must therefore be torn down here.
        liveController.pause().stop().destroy();
        // Two rounds. The first mac is online and must play; the second is offline and must show
        // the failure dialog.
        for (boolean reachable : new boolean[]{true, false}) {
            String mac = reachable ? "a0b1c2d3e401" : "a0b1c2d3e402";
            CameraInfoItem item = new CameraInfoItem();
            item.setMac(mac);
            item.setName("AP " + mac);
            item.setIp("127.0.0.1");
            item.setPort(6000);
            item.setIv("iv");
            item.setKey("key");
            item.setLight("key3");
            ApCameraManager.getInstance().updateCamera(item);
            ApCameraManager.getInstance().getCameras();
            // CameraStandIn's online state decides which branch below the round takes.
            CameraStandIn.get(mac).setOnline(reachable);
            // As the AP camera list opens it: the route first, then the player with key3.
            SessionRouter.getInstance().addDevice(mac, "127.0.0.1", 6000, "iv", "key", "key3");
            DHRefactorPlayerActivity live = play(new Intent(RuntimeEnvironment.getApplication(), DHRefactorPlayerActivity.class)
                    .putExtra(".src", mac).putExtra(".AP_KEY3", "key3"));
            if (reachable) {
                waitFor(() -> playing(live));
                // After 31 seconds of main-looper time, a playing AP camera must have no showing
                // dialog that offers "Add again".
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    assertFalse(d.isShowing() && text(d.getWindow().getDecorView()).contains("Add again"));
                }
                live.findViewById(R.id.live_settings).performClick();
                Intent settings = shadowOf(live).getNextStartedActivity();
                // The settings intent must carry fragment type 7 and this camera's mac.
                assertEquals(7, settings.getIntExtra(".fragmentType", 0));
                assertEquals(mac, settings.getStringExtra(".src"));
            } else {
                // A one-element array lets the polling lambda hand back the dialog it finds, since
                // a local captured by a lambda must be effectively final.
                Dialog[] failure = {null};
                waitFor(() -> {
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        if (d.isShowing() && text(d.getWindow().getDecorView()).contains("Cannot play")) {
                            failure[0] = d;
                        }
                    }
                    return failure[0] != null;
                });
                // "Add again" in the failure dialog must start APConnectActivity.
                assertTrue(clickText(failure[0].getWindow().getDecorView(), "Add again"));
                assertEquals("com.arcsoft.closeli.aplink.APConnectActivity", shadowOf(live).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
