package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.v2.clsdk.player.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LivePageTest extends LiveTestBase {

    @Test
    public void liveVideoPlaysThenShowsTheLostCamera() throws Exception {
        camera("xxxxS_00000000bb01", "Porch");
        DHRefactorPlayerActivity live = openLive("Porch");
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_PLAYING);
        System.out.println("PLAYING " + pageText(live));
        assertEquals(View.GONE, live.findViewById(R.id.dhplayerbar_progressbar).getVisibility());
        CameraStandIn.get("xxxxS_00000000bb01").setOnline(false);
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_ERROR);
        for (int i = 0; i < 20; i++) { idle(); Thread.sleep(20); }
        System.out.println("LOST " + pageText(live));
        CameraStandIn.get("xxxxS_00000000bb01").setOnline(true);
    }

    @Test
    public void snapshotRecordTalkAndMute() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        camera("xxxxS_00000000bb02", "Hall");
        DHRefactorPlayerActivity live = openLive("Hall");
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_PLAYING);
        live.findViewById(R.id.live_snapshot).performClick();
        for (int i = 0; i < 20; i++) { idle(); Thread.sleep(20); }
        System.out.println("SNAP " + pageText(live) + " toast=" + ShadowToast.getTextOfLatestToast());
        File dir = new File(MediaPathHelper.newSnapshotPath(live)).getParentFile();
        System.out.println("SNAPFILES " + java.util.Arrays.toString(dir.list()));
        live.findViewById(R.id.live_record).performClick();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        System.out.println("REC " + pageText(live));
        live.findViewById(R.id.live_record).performClick();
        for (int i = 0; i < 20; i++) { idle(); Thread.sleep(20); }
        File rec = new File(MediaPathHelper.getRecordDir(live));
        System.out.println("RECFILES " + java.util.Arrays.toString(rec.listFiles()) + " toast=" + ShadowToast.getTextOfLatestToast() + " " + pageText(live));
        live.findViewById(R.id.live_talk).performClick();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        System.out.println("TALK " + CameraStandIn.get("xxxxS_00000000bb02").isTalking() + " " + pageText(live));
        live.findViewById(R.id.live_mute).performClick();
        idle();
        System.out.println("MUTE " + player(live).getMediaPlayer().getVolume() + " " + pageText(live));
    }

    @Test
    public void qualitySpeedZoomPtzFishEye() throws Exception {
        camera("xxxxS_00000000bb03", "Yard").ptzFeature = 0x10;
        cloud.addEvent("xxxxS_00000000bb03", 1, System.currentTimeMillis() - 3600000L, System.currentTimeMillis() - 3540000L);
        DHRefactorPlayerActivity live = openLive("Yard");
        waitFor(() -> player(live).getPlayStatus() == PlayerController.STATE_PLAYING);
        live.findViewById(R.id.live_quality).performClick();
        live.findViewById(R.id.live_ptz_reset).performClick();
        View video = live.findViewById(R.id.dh_player);
        int[] at = new int[2];
        video.getLocationOnScreen(at);
        System.out.println("VIDEO at " + at[0] + "," + at[1] + " size " + video.getWidth() + "x" + video.getHeight());
        float x = at[0] + video.getWidth() / 2f, y = at[1] + video.getHeight() / 2f;
        View root = live.getWindow().getDecorView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x + 60, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x + 120, y, 0));
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        System.out.println("SETTINGS " + cloud.getDevice("xxxxS_00000000bb03").settings + " " + pageText(live));
        live.findViewById(R.id.live_tab_playback).performClick();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        System.out.println("PLAYBACK pos=" + (player(live).getCurrentPosition() - System.currentTimeMillis()) + " " + pageText(live));
        live.findViewById(R.id.live_speed).performClick();
        idle();
        System.out.println("SPEED " + player(live).getMediaPlayer().getPlaySpeed() + " " + pageText(live));
    }
}
