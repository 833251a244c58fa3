/*
 * Drives MosSplashSubActivity, the third-party splash, both from the login page and on its own,
 * and checks the intent it hands over at the end. Each test calls cleanStart, then seeds ad
 * networks or a config URL on the cloud object and grants the phone, storage and location
 * permissions the ad path needs. runAdScreen advances the main looper until the screen finishes
 * and asserts exactly one hand-over. The extras isSDKInitSuccess, isSplashSuccess and errCode on
 * that intent say how SDK start and splash ended. StatService events and CLGPManager records are
 * then checked. The mosads.config.url system property is swapped and restored in finally.
 */
package com.arcsoft.closeli.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.adsdk.core.AdStatsReporter;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.e.a.c.MsdkManager;
import com.pixplus.aws.R;
import com.tencent.stat.StatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The third-party (aggregated GDT / Pangle) splash against the ad config on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MosSplashTest extends SplashTestBase {

    /**
     * Grants through the Robolectric application shadow; the first case of
     * adConfigDecidesTheNetworkAndTheOutcome shows that without these the login page does not open
     * this splash.
     */
    private static void grantAdPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the ad screen until it hands over to its target, and returns that intent. */
    private static Intent runAdScreen(Intent start) throws Exception {
        // setup() takes the activity through create, start and resume, so the ad request has begun
        // before waitFor polls.
        ActivityController<MosSplashSubActivity> ad = Robolectric.buildActivity(MosSplashSubActivity.class, start).setup();
        // Stops on either outcome: a no-ad answer finishes the screen at once, while on the Pangle
        // path the container is inflated and the screen stays open waiting.
        waitFor(() -> ad.get().isFinishing() || ad.get().findViewById(R.id.mosads_tt_splash_container) != null);
        // 2100 ms of looper time is 100 ms past the 2 s give-up, so that time-out has fired before
        // the check below.
        if (!ad.get().isFinishing()) {
            // Pangle: no ad arrives, the splash gives up after 2 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        assertTrue(ad.get().isFinishing());
        // getNextStartedActivity removes what it returns, so each hand-over is read once and a
        // later call gives null when nothing else was started.
        Intent target = nextStarted();
        // The hand-over is an implicit intent matched by action; the first test resolves it
        // through the package manager to see which activity receives it.
        assertEquals("MosSplashActivityToTarget", target.getAction());
        // the ad's later time-outs hand over no second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Null here means the 12 s of looper time started no activity at all, not just none with
        // this action.
        assertNull(nextStarted());
        return target;
    }

    /**
     * Matches on both id and the from property; events without properties are passed over instead
     * of being dereferenced.
     */
    private static boolean statSent(String id, String from) {
        for (StatService.Event e : StatService.getEvents()) {
            if (id.equals(e.id) && e.properties != null && from.equals(e.properties.getProperty("from"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thirdPartySplashRunsAndReturnsToLogin() throws Exception {
        cleanStart();
        // GDT gets weight 1.0 and real ids, while tt has empty ids and weight 0, so the draw lands
        // on GDT.
        cloud.addAdNetwork("gdt", "gdt-app-1", 1.0, "gdt-splash-0001");
        cloud.addAdNetwork("tt", "", 0, "");
        // Both this flag and the permissions below are needed for the login page to open the
        // third-party splash.
        prefs().putBoolean(".USE_THIRD_ADS", true).commit();
        grantAdPermissions();
        // The counter is read before launch, so the check after it compares a delta and does not
        // depend on counts left by earlier tests.
        int opened = AdStatsReporter.getCount("pixplus-aws-ads", "pixplus-aws-splash", "1");

        ActivityController<DHLoginActivity> login = launch();
        Intent start = nextStarted();
        // The login page asks for the ad screen at launch; Robolectric only records that intent,
        // so it is kept and run by hand below.
        assertEquals(MosSplashSubActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(opened + 1, AdStatsReporter.getCount("pixplus-aws-ads", "pixplus-aws-splash", "1"));
        // Back is pressed while the ad is pending and must not finish the login page, which has to
        // stay alive to receive the hand-over.
        login.get().onBackPressed();
        assertFalse(login.get().isFinishing());

        // GDT is chosen and answers "no ad"
        Intent target = runAdScreen(start);
        // SDK start succeeded, yet no splash was shown, and errCode carries the network's error
        // code as a string.
        assertTrue(target.getBooleanExtra("isSDKInitSuccess", false));
        assertFalse(target.getBooleanExtra("isSplashSuccess", true));
        assertEquals("5004", target.getStringExtra("errCode"));
        assertEquals(DHLoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(target, 0).activityInfo.name);
        // newIntent delivers the hand-over to the login page that already exists, which then shows
        // its content frame.
        login.newIntent(target);
        assertTrue(visible(login.get(), R.id.contentFrame));

        assertTrue(statSent("36_mos_ads", "fail"));
        // The CLGPManager record can land after the stat event, so it is polled instead of checked
        // once.
        waitFor(() -> {
            for (JSONObject r : CLGPManager.getInstance().getRecords()) {
                if ("70028".equals(r.optString("eventCode")) && "fail".equals(r.optString("adStatus"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void adConfigDecidesTheNetworkAndTheOutcome() throws Exception {
        // without the permissions the app's own splash path runs instead
        cleanStart();
        // The flag alone, with no permissions granted, does not open MosSplashSubActivity; next
        // may be null or some other activity.
        prefs().putBoolean(".USE_THIRD_ADS", true).commit();
        DHLoginActivity page = launch().get();
        Intent next = nextStarted();
        assertTrue(next == null || !MosSplashSubActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(visible(page, R.id.contentFrame));

        // both networks valid, GDT weighted 0: Pangle is always drawn; its splash ends as shown
        cleanStart();
        // Weight 0 for GDT against 1.0 for tt makes the weighted draw land on tt.
        cloud.addAdNetwork("gdt", "gdt-app-1", 0, "gdt-splash-0001");
        cloud.addAdNetwork("tt", "tt-app-1", 1.0, "tt-splash-0001");
        grantAdPermissions();
        // Started with an explicit intent, so the login page is not involved.
        Intent target = runAdScreen(new Intent(RuntimeEnvironment.getApplication(), MosSplashSubActivity.class));
        assertTrue(target.getBooleanExtra("isSplashSuccess", false));
        assertEquals("0", target.getStringExtra("errCode"));
        assertTrue(statSent("36_mos_ads", "success"));
        // Five hundred draws, each returning tt, check that a zero weight is not picked at all
        // rather than merely rarely.
        for (int i = 0; i < 500; i++) {
            assertEquals("tt", MsdkManager.getRandomSdkConfig().sdkSign);
        }

        // the config server can't be reached: the SDK init fails and the splash goes on at once
        String configUrl = System.getProperty("mosads.config.url");
        // Points the config fetch at a path the server does not serve; that HTTP 404 status ends
        // up in errCode.
        System.setProperty("mosads.config.url", cloud.getBaseUrl() + "/no/such/config");
        try {
            target = runAdScreen(new Intent(RuntimeEnvironment.getApplication(), MosSplashSubActivity.class));
        } finally {
            // Restored in finally, so a failed assertion inside runAdScreen does not leave the
            // broken URL for later tests.
            System.setProperty("mosads.config.url", configUrl);
        }
        assertFalse(target.getBooleanExtra("isSDKInitSuccess", true));
        assertEquals("404", target.getStringExtra("errCode"));

    }

    @Test
    public void adUnitWithoutIntegerPriorityStillHandsOver() throws Exception {
        // the config server sends a GDT splash unit whose priority is not an integer
        cleanStart();
        grantAdPermissions();
        // Only the splash unit's priority is a string, "1.5"; the network-level priority is the
        // number 1.0, and isSDKInitSuccess below shows the network itself still loads.
        String config = "{\"resCode\":0,\"result\":{\"SDKVerCode\":\"4\",\"data\":{\"gdt\":{\"app_id\":\"gdt-app-1\","
                + "\"priority\":1.0,\"POS_I\":[{\"type\":\"splash\",\"unit_id\":\"gdt-splash-0001\",\"priority\":\"1.5\",\"d\":5}]}}}}";
        String configUrl = System.getProperty("mosads.config.url");
        // putFile stores the JSON on the server and returns its URL, which the config fetch then
        // reads.
        System.setProperty("mosads.config.url", cloud.putFile("bad-priority-config.json", config.getBytes("UTF-8")));
        Intent target;
        try {
            target = runAdScreen(new Intent(RuntimeEnvironment.getApplication(), MosSplashSubActivity.class));
        } finally {
            System.setProperty("mosads.config.url", configUrl);
        }
        // the unit is skipped: the SDK starts, finds no splash unit (810) and hands over
        assertTrue(target.getBooleanExtra("isSDKInitSuccess", false));
        assertFalse(target.getBooleanExtra("isSplashSuccess", true));
        assertEquals("810", target.getStringExtra("errCode"));
    }
}
