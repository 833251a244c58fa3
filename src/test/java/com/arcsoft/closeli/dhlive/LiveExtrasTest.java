/*
 * Tests the player page's extras through LiveTestBase helpers that create cloud cameras, open the
 * main list and the player, tap rows and read page text. Each test sets up cloud and camera state,
 * acts on the player, then checks the started intents, toasts, dialogs, cloud records or the
 * camera's settings. Work is asynchronous, so results are polled with waitFor, or time is let pass
 * with pass. A test that opens a second player first destroys the current one through
 * liveController.
 */
package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudState;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** Settings, events, cloud and device extras of the player page. */
@RunWith(RobolectricTestRunner.class)
public class LiveExtrasTest extends LiveTestBase {

    /**
     * Consumes the next started intent, so each call returns a new one.
     */
    private static Intent next(DHRefactorPlayerActivity live) {
        return shadowOf(live).getNextStartedActivity();
    }

    /**
     * Measures at an exact width of 1080 and a height of at most 4000, then lays the view out;
     * without a layout the RecyclerView has no child views for getChildAt to return.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    @Test
    public void settingsPageByTheDevicesKind() throws Exception {
        camera("xxxxS_00000000cc01", "Den");
        // A camera of model "DH" opens the native DHSettingActivity, while the plain camera opens
        // the hybrid web page with its id in the post data.
        camera("xxxxS_00000000cc02", "Hub cam").model = "DH";
        DHRefactorPlayerActivity live = openLive("Den");
        live.findViewById(R.id.live_settings).performClick();
        Intent web = next(live);
        assertEquals("com.arcsoft.closeli.hybirdbridge.HyBirdActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("..WebViewPostData").contains("xxxxS_00000000cc01"));
        // Closes the first player before opening the next one from the main list.
        liveController.pause().stop().destroy();
        tap(row(mainController.get(), "Hub cam"));
        DHRefactorPlayerActivity hub = play(shadowOf(mainController.get()).getNextStartedActivity());
        hub.findViewById(R.id.live_settings).performClick();
        Intent own = next(hub);
        assertEquals("com.arcsoft.closeli.dhsetting.DHSettingActivity", own.getComponent().getClassName());
        assertEquals("xxxxS_00000000cc02", own.getStringExtra(".src"));
        // The debug overlay (its ticker sleeps on SystemClock, so it is read once and closed).
        hub.findViewById(R.id.live_video_info).performClick();
        View info = hub.findViewById(R.id.dhplayer_tv_video_info);
        waitFor(() -> text(info).contains("xxxxS_00000000cc02"));
        hub.findViewById(R.id.live_video_info).performClick();
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void eventsCloudAlbumAndTheRecentEventList() throws Exception {
        camera("xxxxS_00000000cc03", "Shed");
        long now = System.currentTimeMillis();
        // One event two hours ago, 60 s long (7200000 minus 7140000 ms).
        cloud.addEvent("xxxxS_00000000cc03", 1, now - 7200000L, now - 7140000L);
        DHRefactorPlayerActivity live = openLive("Shed");
        waitFor(() -> playing(live));
        // Without a cloud plan the recent events under the player are not shown, nor is the event played back.
        assertEquals(View.GONE, live.findViewById(R.id.live_event_list).getVisibility());
        live.findViewById(R.id.live_tab_playback).performClick();
        pass(1500);
        // After 1.5 s the position is still later than now minus 7000000, newer than the event at
        // now minus 7200000, so the playback tab did not jump to the event.
        assertTrue(player(live).getCurrentPosition() > now - 7000000L);
        live.findViewById(R.id.live_events).performClick();
        Intent page = next(live);
        // Type 5 is the events page, opened for this camera.
        assertEquals(5, page.getIntExtra(".fragmentType", 0));
        assertEquals("xxxxS_00000000cc03", page.getStringExtra(".src"));
        tap(live.findViewById(R.id.live_cloud_album));
        Intent album = next(live);
        assertEquals("com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity", album.getComponent().getClassName());
        assertEquals(901, album.getIntExtra(".ALBUM_TYPE", 0));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void clipIntoTheCloudAlbumOnlyWithAPlan() throws Exception {
        CloudState.Device barn = camera("xxxxS_00000000cc04", "Barn");
        // A plan for this camera, which makes the event list and clip saving work.
        CloudStateAccess.setCloudPlan(cloud, "xxxxS_00000000cc04", 1, "7-day", 7, 3600);
        long now = System.currentTimeMillis();
        // Eight 5-second events starting an hour ago, 10 s apart.
        for (int i = 0; i < 8; i++) {
            cloud.addEvent("xxxxS_00000000cc04", 1, now - 3600000L + i * 10000L, now - 3595000L + i * 10000L);
        }
        // Baseline count, so the following checks count only this page's timeline calls.
        int asked = CloudStateAccess.calls(cloud, "/lecam/v1/timeline/list");
        DHRefactorPlayerActivity live = openLive("Barn");
        waitFor(() -> playing(live));
        assertTrue(pageText(live), pageText(live).contains("Cloud service ends in 7 days"));
        RecyclerView events = live.findViewById(R.id.recyclerView);
        // Nine rows: a header row, read as "Recent events;", plus the eight events; the thumbnail
        // loop below skips child 0 for that reason.
        waitFor(() -> events.getAdapter().getItemCount() == 9);
        // The timeline is asked once a load (opening, refresh); its answer asks for nothing more.
        pass(2000);
        assertEquals(asked + 1, CloudStateAccess.calls(cloud, "/lecam/v1/timeline/list"));
        live.findViewById(R.id.live_timeline_refresh).performClick();
        pass(2000);
        assertEquals(asked + 2, CloudStateAccess.calls(cloud, "/lecam/v1/timeline/list"));
        layOut(events);
        java.util.Calendar eventDay = java.util.Calendar.getInstance();
        eventDay.setTimeInMillis(now - 3600000L);
        // The day label depends on whether an hour ago was still today.
        String day = eventDay.get(java.util.Calendar.DATE) == java.util.Calendar.getInstance().get(java.util.Calendar.DATE) ? ";Today " : ";Yesterday ";
        assertTrue(text(events), text(events).contains("Recent events;") && text(events).contains(day) && text(events).contains("Event:Motion;"));
        // Each event's picture comes from the cloud (the camera's picture) in place of the grey placeholder.
        waitFor(() -> {
            // Waits until every event row's thumbnail is a 640-wide bitmap; a row still showing
            // the placeholder keeps the loop waiting.
            for (int i = 1; i < 9; i++) {
                android.widget.ImageView thumb = events.getChildAt(i).findViewById(R.id.imgThumbnail);
                if (((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() != 640) {
                    return false;
                }
            }
            return true;
        });
        live.findViewById(R.id.live_tab_playback).performClick();
        waitFor(() -> playing(live));
        live.findViewById(R.id.live_clip).performClick();
        waitFor(() -> barn.clips.size() == 1);
        CloudState.Clip clip = barn.clips.get(0);
        // The clip starts inside the hour-old event window, between now minus 3600000 and now
        // minus 3500000.
        assertTrue(clip.startTime >= now - 3600000L && clip.startTime < now - 3500000L);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("saved to Cloud album"));
        // Without a plan the cloud keeps no new clip and the page says the save failed.
        CloudStateAccess.setCloudPlan(cloud, "xxxxS_00000000cc04", 0, null, 0, 0);
        // Gives the page a moment before the next clip, so the request meets the removed plan.
        pass(1000);
        live.findViewById(R.id.live_clip).performClick();
        pass(1000);
        // Still one clip; the failed save added none.
        assertEquals(1, barn.clips.size());
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        // The cloud album opened from the page still lists the clip the cloud keeps.
        tap(live.findViewById(R.id.live_cloud_album));
        android.widget.ListView album = org.robolectric.Robolectric.buildActivity(com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity.class, next(live))
                .setup().get().findViewById(R.id.cloud_album_list);
        waitFor(() -> album.getAdapter().getCount() == 1);
        // Back to live, then the event row under the player plays that event.
        live.findViewById(R.id.live_tab_live).performClick();
        // Live again means the position is within 5 s of the present.
        waitFor(() -> playing(live) && player(live).getCurrentPosition() > System.currentTimeMillis() - 5000);
        layOut(events);
        events.getChildAt(1).findViewById(R.id.imgThumbnail).performClick();
        // A position before now minus 3500000 means the event, not live, is playing.
        waitFor(() -> playing(live) && player(live).getCurrentPosition() < now - 3500000L);
        // The cloud no longer takes the session's token (205): Clip ends the session.
        CloudStateAccess.clear(cloud);
        live.findViewById(R.id.live_clip).performClick();
        assertLoggedOut();
    }

    @Test
    public void deleteASharedCameraHandsItBackToTheList() throws Exception {
        if (cloud.getAccount("owner@test.com") == null) {
            cloud.addAccount("owner@test.com", "secret1");
        }
        cloud.addDevice("owner@test.com", "xxxxS_00000000cc05", "Shared cam");
        camera("xxxxS_00000000cc06", "Mine");
        // Sharing with USER puts the owner's camera in this user's list.
        cloud.shareDevice("xxxxS_00000000cc05", USER);
        DHRefactorPlayerActivity live = openLive("Shared cam");
        live.findViewById(R.id.live_delete_share).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Remove this shared camera?"));
        assertTrue(clickText(confirm.getWindow().getDecorView(), "Continue"));
        waitFor(live::isFinishing);
        Intent result = shadowOf(live).getResultIntent();
        assertEquals("xxxxS_00000000cc05", result.getStringExtra(".src"));
        // The list gets the page's result and drops the camera.
        NewMainActivity main = mainController.get();
        // Returns the player's result through the intent the list started for a result, as the
        // system would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(live).getResultCode(), result);
        idle();
        // The list still shows the user's own camera.
        row(main, "Mine");
        assertFalse(text(main.findViewById(R.id.main_dslv_camera_list)).contains("Shared cam"));
    }

    @Test
    public void ptzPanoramaIsStitchedAndShown() throws Exception {
        camera("xxxxS_00000000cc07", "Tower").ptzFeature = 0x10;
        DHRefactorPlayerActivity live = openLive("Tower");
        waitFor(() -> playing(live));
        live.findViewById(R.id.live_ptz_view).performClick();
        View panel = live.findViewById(R.id.live_ptz_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The camera's pages come back through the relay, are stitched, kept and shown.
        java.io.File kept = new java.io.File(com.arcsoft.closeli.FileStorage.getImageDir()
                + com.v2.clsdk.common.util.PasswordEncoder.encode("xxxxS_00000000cc07") + ".jpg");
        // Done when the file holds more than 8 bytes and the refresh control is enabled again.
        waitFor(() -> kept.length() > 8 && live.findViewById(R.id.iv_ptz_quick_overall_view_refresh).isEnabled());
        assertTrue(clickText(panel, "Close"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void turnOnAnOffCamera() throws Exception {
        // Both cameras start switched off; Cellar is used after the first player closes.
        camera("xxxxS_00000000cc08", "Attic").settings.put("profile/general/status", "Off");
        camera("xxxxS_00000000cc13", "Cellar").settings.put("profile/general/status", "Off");
        DHRefactorPlayerActivity live = openLive("Attic");
        waitFor(() -> pageText(live).contains("The camera is turned off;Turn on;"));
        assertFalse(playing(live));
        assertTrue(clickText(live.getWindow().getDecorView(), "Turn on"));
        // Turning on writes "On" to the cloud status setting, after which the stream plays.
        waitFor(() -> "On".equals(cloud.getDevice("xxxxS_00000000cc08").settings.get("profile/general/status")) && playing(live));

        // The cloud no longer takes the session's token (205): the page's call ends the session.
        liveController.pause().stop().destroy();
        NewMainActivity main = mainController.get();
        tap(row(main, "Cellar"));
        DHRefactorPlayerActivity cellar = play(shadowOf(main).getNextStartedActivity());
        waitFor(() -> pageText(cellar).contains("Turn on;"));
        CloudStateAccess.clear(cloud);
        assertTrue(clickText(cellar.getWindow().getDecorView(), "Turn on"));
        assertLoggedOut();
    }

    @Test
    public void firmwareUpdateFromThePage() throws Exception {
        CloudState.Device d = camera("xxxxS_00000000cc09", "Porch 2");
        d.newFirmwareVersion = "2.0.0";
        NewMainActivity main = openMain();
        // The list holds back a camera with a pending update until the user puts it off.
        tap(row(main, "Porch 2"));
        // A camera with a pending update does not open the player on its first tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        tap(row(main, "Porch 2").findViewById(R.id.btnUpdateCancel));
        tap(row(main, "Porch 2"));
        DHRefactorPlayerActivity live = play(shadowOf(main).getNextStartedActivity());
        waitFor(() -> live.findViewById(R.id.live_upgrade).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.live_upgrade).performClick();
        // The page's update sets the cloud firmware to the new version and shows the updating
        // text.
        waitFor(() -> "2.0.0".equals(d.firmwareVersion) && pageText(live).contains("Updating the camera"));
    }

    @Test
    public void doorbellWakesUpShowsItsBatteryAndSoundWarning() throws Exception {
        CloudState.Device bell = camera("xxxxS_00000000cc10", "Bell");
        bell.model = "Doorbell";
        // The camera is asleep both in the cloud record and on the camera, with 15% battery.
        bell.asleep = true;
        CameraStandIn.get("xxxxS_00000000cc10").sleep();
        CameraStandIn.get("xxxxS_00000000cc10").setBatteryPercent(15);
        row(openMain(), "Bell");
        // Delivers the kind of intent a sound-warning notification brings to the main page, with
        // startresult 1 and EventStartTime -1.
        mainController.newIntent(new Intent().putExtra(".src", "xxxxS_00000000cc10").putExtra(".EventStartTime", -1L).putExtra(".startresult", 1)
                .putExtra("common_notification_reply_type", "media_notification_sound_warning"));
        idle();
        DHRefactorPlayerActivity live = play(shadowOf(mainController.get()).getNextStartedActivity());
        // Opening wakes the camera and plays a tone for the warning.
        waitFor(() -> CameraStandIn.get("xxxxS_00000000cc10").isAwake() && !ShadowToneGenerator.getPlayedTones().isEmpty());
        waitFor(() -> playing(live) && pageText(live).contains("Battery 15%"));
        // The low-battery dialog is shown as well.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The camera battery is low."));
    }

    @Test
    public void cloudExtrasViewerLimitInfoAndThumbnail() throws Exception {
        camera("xxxxS_00000000cc11", "Gate");
        // The gateway id is the camera id without its xxxxS_ prefix, which ties the gateway to
        // Gate.
        cloud.addGateway(USER, "00000000cc11", "Gateway");
        camera("xxxxS_00000000cc12", "Full");
        // Four extra viewers on Full, which the page later refuses with the too-many-watching
        // text.
        for (int i = 0; i < 4; i++) {
            CameraStandIn.get("xxxxS_00000000cc12").addViewer();
        }
        DHRefactorPlayerActivity live = openLive("Gate");
        // "1 watching" counts this player's own view.
        waitFor(() -> playing(live) && pageText(live).contains("1 watching"));
        // Unpaid: the banner offers the cloud service and opens its purchase page.
        assertTrue(pageText(live).contains("No active cloud service"));
        live.findViewById(R.id.live_banner).performClick();
        assertEquals("com.arcsoft.closeli.h5.DHWebActivity", next(live).getComponent().getClassName());
        // The camera of an IoT gateway arms and disarms it.
        assertTrue(pageText(live).contains("Disarmed;"));
        CameraStandIn gate = CameraStandIn.get("xxxxS_00000000cc11");
        live.findViewById(R.id.live_defence).performClick();
        // Arming sets dp25 to "0", and disarming sets it back to "1".
        waitFor(() -> "0".equals(gate.getSetting("dp25")) && pageText(live).contains("Armed;"));
        live.findViewById(R.id.live_defence).performClick();
        waitFor(() -> "1".equals(gate.getSetting("dp25")) && pageText(live).contains("Disarmed;"));
        pass(1000);
        // Neither round showed the failure toast.
        assertNotEquals("The operation failed.", ShadowToast.getTextOfLatestToast());
        // A face capture of the frame is kept for the camera.
        live.findViewById(R.id.live_face).performClick();
        assertTrue(clickText(live.findViewById(R.id.live_face_panel), "Upload"));
        java.io.File faces = new java.io.File(live.getFilesDir(), "faces/xxxxS_00000000cc11");
        // The upload keeps one face file under this camera's directory.
        waitFor(() -> faces.list() != null && faces.list().length == 1);
        live.onBackPressed();
        // Leaving the page keeps a thumbnail for the camera.
        assertNotNull(ThumbnailCache.getInstance().get("xxxxS_00000000cc11"));
        liveController.pause().stop().destroy();
        tap(row(mainController.get(), "Full"));
        DHRefactorPlayerActivity full = play(shadowOf(mainController.get()).getNextStartedActivity());
        waitFor(() -> pageText(full).contains("Too many people are watching this camera."));
        assertFalse(playing(full));
        // An offline camera answers the arming with failure.
        liveController.pause().stop().destroy();
        // With the camera offline, arming ends in the failure toast.
        gate.setOnline(false);
        tap(row(mainController.get(), "Gate"));
        DHRefactorPlayerActivity offline = play(shadowOf(mainController.get()).getNextStartedActivity());
        offline.findViewById(R.id.live_defence).performClick();
        waitFor(() -> "The operation failed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
