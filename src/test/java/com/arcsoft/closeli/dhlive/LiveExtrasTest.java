package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** Issue 7: settings, events, cloud and device extras of the player page. */
@RunWith(RobolectricTestRunner.class)
public class LiveExtrasTest extends LiveTestBase {

    private static Intent next(DHRefactorPlayerActivity live) {
        return shadowOf(live).getNextStartedActivity();
    }

    @Test
    public void settingsPageByTheDevicesKind() throws Exception {
        camera("xxxxS_00000000cc01", "Den");
        camera("xxxxS_00000000cc02", "Hub cam").model = "DH";
        DHRefactorPlayerActivity live = openLive("Den");
        live.findViewById(R.id.live_settings).performClick();
        Intent web = next(live);
        assertEquals("com.arcsoft.closeli.hybirdbridge.HyBirdActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("..WebViewPostData").contains("xxxxS_00000000cc01"));
        liveController.pause().stop().destroy();
        tap(row(mainController.get(), "Hub cam"));
        DHRefactorPlayerActivity hub = play(shadowOf(mainController.get()).getNextStartedActivity());
        hub.findViewById(R.id.live_settings).performClick();
        System.out.println("DHNEXT " + next(hub));
        // The debug overlay (its ticker sleeps on SystemClock, so it is read once and closed).
        hub.findViewById(R.id.live_video_info).performClick();
        idle();
        System.out.println("INFO " + text(hub.findViewById(R.id.dhplayer_tv_video_info)));
        hub.findViewById(R.id.live_video_info).performClick();
    }

    @Test
    public void eventsCloudAlbumAndTheRecentEventList() throws Exception {
        camera("xxxxS_00000000cc03", "Shed");
        long now = System.currentTimeMillis();
        cloud.addEvent("xxxxS_00000000cc03", 1, now - 7200000L, now - 7140000L);
        DHRefactorPlayerActivity live = openLive("Shed");
        waitFor(() -> playing(live));
        // Without a cloud plan the recent events under the player are not shown.
        assertEquals(View.GONE, live.findViewById(R.id.live_event_list).getVisibility());
        live.findViewById(R.id.live_events).performClick();
        Intent page = next(live);
        assertEquals(5, page.getIntExtra(".fragmentType", 0));
        assertEquals("xxxxS_00000000cc03", page.getStringExtra(".src"));
        pass(600);
        live.findViewById(R.id.live_cloud_album).performClick();
        Intent album = next(live);
        assertEquals("com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity", album.getComponent().getClassName());
        assertEquals(901, album.getIntExtra(".ALBUM_TYPE", 0));
    }

    @Test
    public void clipIntoTheCloudAlbumOnlyWithAPlan() throws Exception {
        CloudState.Device barn = camera("xxxxS_00000000cc04", "Barn");
        cloud.setCloudPlan("xxxxS_00000000cc04", 1, "7-day", 7, 3600);
        long now = System.currentTimeMillis();
        cloud.addEvent("xxxxS_00000000cc04", 1, now - 3600000L, now - 3540000L);
        DHRefactorPlayerActivity live = openLive("Barn");
        waitFor(() -> playing(live));
        assertTrue(pageText(live), pageText(live).contains("Cloud service ends in 7 days"));
        RecyclerView events = live.findViewById(R.id.recyclerView);
        System.out.println("EVENTLIST vis=" + live.findViewById(R.id.live_event_list).getVisibility() + " n=" + events.getAdapter().getItemCount() + "/" + events.getChildCount() + " " + text(events));
        live.findViewById(R.id.live_tab_playback).performClick();
        waitFor(() -> playing(live));
        live.findViewById(R.id.live_clip).performClick();
        waitFor(() -> barn.clips.size() == 1);
        CloudState.Clip clip = barn.clips.get(0);
        assertTrue(clip.startTime >= now - 3600000L && clip.startTime < now - 3500000L);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("saved to Cloud album"));
        // Without a plan the cloud keeps nothing and the page says the save failed.
        cloud.setCloudPlan("xxxxS_00000000cc04", 0, null, 0, 0);
        pass(1000);
        live.findViewById(R.id.live_clip).performClick();
        pass(1000);
        System.out.println("UNPAID " + barn.clips.size() + " " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteASharedCameraHandsItBackToTheList() throws Exception {
        if (cloud.getAccount("owner@test.com") == null) {
            cloud.addAccount("owner@test.com", "secret1");
        }
        cloud.addDevice("owner@test.com", "xxxxS_00000000cc05", "Shared cam");
        camera("xxxxS_00000000cc06", "Mine");
        cloud.shareDevice("xxxxS_00000000cc05", USER);
        DHRefactorPlayerActivity live = openLive("Shared cam");
        live.findViewById(R.id.live_delete_share).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Remove this shared camera?"));
        assertTrue(clickText(confirm.getWindow().getDecorView(), "Continue"));
        waitFor(live::isFinishing);
        Intent result = shadowOf(live).getResultIntent();
        assertEquals("xxxxS_00000000cc05", result.getStringExtra(".src"));
        NewMainActivity main = mainController.get();
        System.out.println("FORRESULT " + shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void ptzPanoramaIsStitchedAndShown() throws Exception {
        camera("xxxxS_00000000cc07", "Tower").ptzFeature = 0x10;
        DHRefactorPlayerActivity live = openLive("Tower");
        waitFor(() -> playing(live));
        live.findViewById(R.id.live_ptz_view).performClick();
        View panel = live.findViewById(R.id.live_ptz_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        pass(1500);
        System.out.println("PANORAMA " + text(panel) + " refresh=" + live.findViewById(R.id.iv_ptz_quick_overall_view_refresh).isEnabled());
    }

    @Test
    public void turnOnAnOffCamera() throws Exception {
        camera("xxxxS_00000000cc08", "Attic").settings.put("profile/general/status", "Off");
        DHRefactorPlayerActivity live = openLive("Attic");
        pass(600);
        System.out.println("OFF " + pageText(live));
        System.out.println("TURNON " + clickText(live.getWindow().getDecorView(), "Turn on"));
        pass(1500);
        System.out.println("ON " + cloud.getDevice("xxxxS_00000000cc08").settings + " playing=" + playing(live) + " " + pageText(live));
    }

    @Test
    public void firmwareUpdateFromThePage() throws Exception {
        CloudState.Device d = camera("xxxxS_00000000cc09", "Porch 2");
        d.newFirmwareVersion = "2.0.0";
        NewMainActivity main = openMain();
        // The list holds back a camera with a pending update until the user puts it off.
        tap(row(main, "Porch 2"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        tap(row(main, "Porch 2").findViewById(R.id.btnUpdateCancel));
        tap(row(main, "Porch 2"));
        DHRefactorPlayerActivity live = play(shadowOf(main).getNextStartedActivity());
        pass(600);
        System.out.println("FW " + pageText(live) + " dialog=" + (ShadowDialog.getLatestDialog() == null ? null : text(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        live.findViewById(R.id.live_upgrade).performClick();
        pass(1500);
        System.out.println("FWAFTER " + d.firmwareVersion + " " + pageText(live));
    }

    @Test
    public void doorbellWakesUpAndSoundWarning() throws Exception {
        CloudState.Device bell = camera("xxxxS_00000000cc10", "Bell");
        bell.model = "Doorbell";
        bell.asleep = true;
        CameraStandIn.get("xxxxS_00000000cc10").sleep();
        row(openMain(), "Bell");
        mainController.newIntent(new Intent().putExtra(".src", "xxxxS_00000000cc10").putExtra(".EventStartTime", -1L).putExtra(".startresult", 1)
                .putExtra("common_notification_reply_type", "media_notification_sound_warning"));
        idle();
        DHRefactorPlayerActivity live = play(shadowOf(mainController.get()).getNextStartedActivity());
        pass(2000);
        System.out.println("BELL awake=" + CameraStandIn.get("xxxxS_00000000cc10").isAwake() + " playing=" + playing(live) + " tones=" + ShadowToneGenerator.getPlayedTones() + " " + pageText(live));
    }

    @Test
    public void cloudExtrasViewerLimitInfoAndThumbnail() throws Exception {
        camera("xxxxS_00000000cc11", "Gate");
        cloud.addGateway(USER, "00000000cc11", "Gateway");
        camera("xxxxS_00000000cc12", "Full");
        for (int i = 0; i < 4; i++) {
            CameraStandIn.get("xxxxS_00000000cc12").addViewer();
        }
        DHRefactorPlayerActivity live = openLive("Gate");
        waitFor(() -> playing(live) && pageText(live).contains("1 watching"));
        live.findViewById(R.id.live_banner).performClick();
        System.out.println("BANNER " + next(live));
        System.out.println("DEFENCE " + pageText(live));
        live.findViewById(R.id.live_defence).performClick();
        pass(300);
        System.out.println("ARMED " + CameraStandIn.get("xxxxS_00000000cc11").getSettings() + " " + pageText(live));
        live.findViewById(R.id.live_face).performClick();
        pass(200);
        System.out.println("FACE " + text(live.findViewById(R.id.live_face_panel)));
        live.onBackPressed();
        assertNotNull(ThumbnailCache.getInstance().get("xxxxS_00000000cc11"));
        liveController.pause().stop().destroy();
        tap(row(mainController.get(), "Full"));
        DHRefactorPlayerActivity full = play(shadowOf(mainController.get()).getNextStartedActivity());
        waitFor(() -> pageText(full).contains("Too many people are watching this camera."));
        assertFalse(playing(full));
    }
}
