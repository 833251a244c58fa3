package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.v2.clsdk.player.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveExtrasTest extends LiveTestBase {

    private static String next(DHRefactorPlayerActivity live) {
        Intent i = shadowOf(live).getNextStartedActivity();
        return i == null ? "none" : i.getComponent().getShortClassName() + " " + i.getExtras();
    }

    @Test
    public void settingsEventsAlbumsAndInfo() throws Exception {
        camera("xxxxS_00000000cc01", "Den");
        long now = System.currentTimeMillis();
        cloud.addEvent("xxxxS_00000000cc01", 1, now - 7200000L, now - 7140000L);
        DHRefactorPlayerActivity live = openLive("Den");
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_PLAYING);
        live.findViewById(R.id.live_settings).performClick();
        System.out.println("SETTINGS " + next(live));
        live.findViewById(R.id.live_events).performClick();
        System.out.println("EVENTS " + next(live));
        live.findViewById(R.id.live_cloud_album).performClick();
        System.out.println("CLOUDALBUM " + next(live));
        live.findViewById(R.id.live_video_info).performClick();
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("INFO " + text(live.findViewById(R.id.dhplayer_tv_video_info)));
        System.out.println("EVENTLIST " + text(live.findViewById(R.id.live_event_list)));
        live.findViewById(R.id.live_ptz_view).performClick();
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        System.out.println("PTZPANEL " + text(live.findViewById(R.id.live_ptz_panel)) + " vis=" + live.findViewById(R.id.live_ptz_panel).getVisibility());
        live.onBackPressed();
        for (int i = 0; i < 20; i++) { idle(); Thread.sleep(20); }
        System.out.println("BACK finishing=" + live.isFinishing() + " thumb=" + com.arcsoft.closeli.cache.ThumbnailCache.getInstance().get("xxxxS_00000000cc01"));
    }

    @Test
    public void clipIntoTheCloudAlbum() throws Exception {
        camera("xxxxS_00000000cc02", "Shed");
        cloud.setCloudPlan("xxxxS_00000000cc02", 1, "7-day", 7, 3600);
        long now = System.currentTimeMillis();
        cloud.addEvent("xxxxS_00000000cc02", 1, now - 3600000L, now - 3540000L);
        DHRefactorPlayerActivity live = openLive("Shed");
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_PLAYING);
        System.out.println("PLAN " + pageText(live));
        live.findViewById(R.id.live_tab_playback).performClick();
        for (int i = 0; i < 40; i++) { idle(); Thread.sleep(20); }
        live.findViewById(R.id.live_clip).performClick();
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        System.out.println("CLIP " + cloud.getDevice("xxxxS_00000000cc02").clips.size() + " toast=" + ShadowToast.getTextOfLatestToast() + " " + pageText(live));
    }

    @Test
    public void deleteASharedCamera() throws Exception {
        cloud.addAccount("owner@test.com", "secret1");
        cloud.addDevice("owner@test.com", "xxxxS_00000000cc03", "Shared cam");
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        cloud.shareDevice("xxxxS_00000000cc03", USER);
        DHRefactorPlayerActivity live = openLive("Shared cam");
        for (int i = 0; i < 40; i++) { idle(); Thread.sleep(20); }
        System.out.println("SHARED " + pageText(live));
        live.findViewById(R.id.live_delete_share).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        System.out.println("DELETED finishing=" + live.isFinishing() + " result=" + shadowOf(live).getResultCode() + " " + shadowOf(live).getResultIntent());
    }

    @Test
    public void deviceControlsAndCounts() throws Exception {
        camera("xxxxS_00000000cc04", "Gate").p2pViewers = 4;
        DHRefactorPlayerActivity live = openLive("Gate");
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        System.out.println("COUNT " + pageText(live));
        live.findViewById(R.id.live_privacy).performClick();
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(20); }
        System.out.println("PRIVACY " + cloud.getDevice("xxxxS_00000000cc04").settings + " " + pageText(live));
    }
}
