/*
 * Covers the cloud's own splash ad. At login it is fetched and cached together with its image;
 * SplashAdsPresenter.requestAd keeps, replaces and clears it; and DHLoginActivity shows a kept ad
 * at start, with countdown, skip and tap rules. Ads are either put straight into the AdsInfoHelper
 * store by keep or served by the cloud object, with images built by png and stored by putFile. The
 * main looper clock is moved by hand to drive the countdown. StatService events show which clicks
 * were counted. Each scenario starts with cleanStart, so store, prefs and sign-in state do not
 * carry over.
 */
package com.arcsoft.closeli.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.database.AdsInfoHelper;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.google.gson.JsonObject;
import com.pixplus.aws.R;
import com.tencent.stat.StatService;
import com.v2.cloud.standin.CloudState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest extends SplashTestBase {
    private static final String USER = "splash@test.com";

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An ad kept in the cache as requestAd keeps it. */
    private static SplashAd keep(int id, String imageUrl, boolean skippable, int duration, long endTime) {
        SplashAd ad = new SplashAd();
        ad.setAdId(id);
        ad.setName("Ad " + id);
        ad.setSkippable(skippable);
        ad.setDuration(duration);
        ad.setEndTime(endTime);
        ad.setImageUrl(imageUrl);
        ad.setRedirectUrl("http://127.0.0.1/in/" + id);
        AdsInfoHelper.saveAds(resolver(), ad);
        return ad;
    }

    /**
     * True once any StatService event has this id; properties are not looked at.
     */
    private static boolean clickedThrough(String eventId) {
        for (StatService.Event e : StatService.getEvents()) {
            if (eventId.equals(e.id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginFetchesAndKeepsTheSplashAd() throws Exception {
        cleanStart();
        cloud.addAccount(USER, "secret1");
        // The bytes are kept so the downloaded file can be compared byte for byte.
        byte[] image = png(0xFF8800);
        CloudState.Ad ad = cloud.setSplashAd("Spring sale", cloud.putFile("spring.png", image), "http://127.0.0.1/sale");
        // An advert for slot 15, read back through AdvertManager.getFirstAd, shows that login also
        // loads the other adverts.
        cloud.addAd("15", "Marquee", "", "http://127.0.0.1/m", "Cloud plans half price", 1);
        // An array cell lets the anonymous receiver count .FRESH_ADS broadcasts; one is expected
        // per login.
        final int[] fresh = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fresh[0]++;
            }
        }, new IntentFilter(".FRESH_ADS"));

        DHLoginActivity page = launch().get();
        logIn(page, USER, "secret1");
        // The record can exist before its image is downloaded, so the wait also needs the local
        // image path.
        waitFor(() -> AdsInfoHelper.getAds(resolver()) != null && AdsInfoHelper.getAds(resolver()).getLocalImagePath() != null);

        SplashAd kept = AdsInfoHelper.getAds(resolver());
        assertEquals(Integer.parseInt(ad.id), kept.getAdId());
        assertEquals("Spring sale", kept.getName());
        assertArrayEquals(image, Files.readAllBytes(new File(kept.getLocalImagePath()).toPath()));
        // The ad request sent to the cloud must carry a numeric net_type inside extra, plus the
        // app's bundle id.
        JsonObject extra = cloud.lastAdRequest().getAsJsonObject("extra");
        assertTrue(extra.get("net_type").getAsJsonPrimitive().isNumber());
        assertEquals("com.pixplus.aws", cloud.lastAdRequest().get("bundle_id").getAsString());
        assertEquals("Cloud plans half price", AdvertManager.getInstance().getFirstAd("15").getDocuments());
        assertEquals(1, fresh[0]);
        // The cloud did not ask for the third-party splash, so login leaves .USE_THIRD_ADS false;
        // the default true makes a missing key fail.
        assertFalse(prefs().getBoolean(".USE_THIRD_ADS", true));
        Intent next;
        // Other activities started by login are skipped; reaching null ends the loop and makes the
        // check below fail.
        do {
            next = nextStarted();
        } while (next != null && !NewMainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next.getBooleanExtra(".LOGIN_SHOW_ADS", false));
    }

    @Test
    public void requestAdKeepsReplacesAndClearsTheAd() throws Exception {
        cleanStart();
        // The presenter is used on its own, without any activity.
        SplashAdsPresenter presenter = new SplashAdsPresenter();
        cloud.setSplashAd("First", cloud.putFile("first.png", png(0x00FF00)), "http://127.0.0.1/first");
        cloud.setUseThirdSplash(true);
        presenter.requestAd();
        waitFor(() -> presenter.getCachedAd() != null && presenter.getCachedAd().getLocalImagePath() != null);
        // both third-party ids are configured and the server asks for it
        assertTrue(prefs().getBoolean(".USE_THIRD_ADS", false));
        String firstImage = presenter.getCachedAd().getLocalImagePath();

        // the same ad again: the record and its image stay
        cloud.setUseThirdSplash(false);
        presenter.requestAd();
        // The flag turning false shows the second response was handled; the 200 ms sleep and
        // idle() then let any image work it began finish before the path is compared.
        waitFor(() -> !prefs().getBoolean(".USE_THIRD_ADS", true));
        Thread.sleep(200);
        idle();
        assertEquals(firstImage, presenter.getCachedAd().getLocalImagePath());

        // a new ad replaces it
        CloudState.Ad second = cloud.setSplashAd("Second", cloud.putFile("second.png", png(0x0000FF)), "http://127.0.0.1/second");
        presenter.requestAd();
        // The wait needs both the new id and its downloaded image before the name is checked.
        waitFor(() -> presenter.getCachedAd().getAdId() == Integer.parseInt(second.id) && presenter.getCachedAd().getLocalImagePath() != null);
        assertEquals("Second", presenter.getCachedAd().getName());

        // no splash ad on the server any more: the kept one goes
        cloud.removeSplashAd();
        presenter.requestAd();
        // The store itself is checked, since the record has to be deleted and not just dropped
        // from the presenter.
        waitFor(() -> AdsInfoHelper.getAds(resolver()) == null);
    }

    @Test
    public void keptAdShowsAtTheNextStartAndItsTapOpensThePage() throws Exception {
        cleanStart();
        // Skippable, 3 s long and ending at Long.MAX_VALUE, so it is in date whenever the test
        // runs.
        SplashAd ad = keep(501, cloud.putFile("summer.png", png(0x3366FF)), true, 3, Long.MAX_VALUE);
        ad.setLogoutRedirectUrl("http://127.0.0.1/out/501");
        // Saved a second time, so the stored copy carries the logout URL the tap below needs.
        AdsInfoHelper.saveAds(resolver(), ad);

        DHLoginActivity page = launch().get();
        // With an ad in date, the ad view covers the start and the login content stays hidden.
        assertTrue(visible(page, R.id.v_ads));
        assertFalse(visible(page, R.id.contentFrame));
        TextView timer = page.findViewById(R.id.splash_tv_timer);
        // The timer appears once the image is shown, hence waitForImage rather than a single
        // check.
        waitForImage(() -> visible(page, R.id.splash_tv_timer));
        assertEquals("Skip 3", timer.getText().toString());
        // One second of looper time takes the label from Skip 3 to Skip 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip 2", timer.getText().toString());

        // logged out: the tap opens the logout page of the ad, and the login page shows
        page.findViewById(R.id.splash_iv_advertise).performClick();
        // Logged out, the tap uses the logout URL, and the web page is told to show the login
        // fragment after it.
        Intent web = nextStarted();
        assertEquals(DHWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/out/501", web.getStringExtra("..url"));
        assertTrue(web.getBooleanExtra(".showLoginFragmentAfterAds", false));
        assertTrue(clickedThrough("0_Splash_Ads_Click_Count"));
        assertTrue(visible(page, R.id.contentFrame));
        assertFalse(visible(page, R.id.v_ads));
    }

    @Test
    public void splashEndsByItsRules() throws Exception {
        // out of its dates: not shown, the login page is
        cleanStart();
        // An end time one second in the past puts the ad out of date at launch.
        keep(601, cloud.putFile("old.png", png(0x999999)), true, 3, System.currentTimeMillis() - 1000);
        DHLoginActivity page = launch().get();
        assertFalse(visible(page, R.id.v_ads));
        assertTrue(visible(page, R.id.contentFrame));

        // not skippable: skip does nothing, the countdown ends it
        cleanStart();
        // Two seconds and not skippable: after 1 s the ad is still up, and after the second it
        // gives way to the login content.
        keep(602, cloud.putFile("fixed.png", png(0x123456)), false, 2, Long.MAX_VALUE);
        DHLoginActivity fixed = launch().get();
        waitForImage(() -> visible(fixed, R.id.splash_tv_timer));
        fixed.findViewById(R.id.splash_tv_timer).performClick();
        assertTrue(visible(fixed, R.id.v_ads));
        assertFalse(clickedThrough("0_Splash_Ads_Skip_Click_Count"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visible(fixed, R.id.contentFrame));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visible(fixed, R.id.contentFrame));

        // an image that can't be had ends it at once
        cleanStart();
        // No file was put at this URL, so the image load fails. waitForImage moves at most 3 s,
        // under the 5 s image time-out, so the content showing proves the failure ended the ad.
        keep(603, cloud.getBaseUrl() + "/files/missing.png", true, 3, Long.MAX_VALUE);
        DHLoginActivity broken = launch().get();
        waitForImage(() -> visible(broken, R.id.contentFrame));

        // a tap with no page for the user's state does nothing; signed in, it opens the ad's page
        cleanStart();
        keep(604, cloud.putFile("tap.png", png(0x00AA00)), true, 3, Long.MAX_VALUE);
        DHLoginActivity tap = launch().get();
        tap.findViewById(R.id.splash_iv_advertise).performClick();
        // Logged out, with no logout URL, the tap starts nothing and the ad stays up.
        assertNull(nextStarted());
        assertTrue(visible(tap, R.id.v_ads));
        // A cloud token in the prefs is enough for the tap to take the signed-in branch.
        prefs().putString(".cloudtoken", "token-1").commit();
        tap.findViewById(R.id.splash_iv_advertise).performClick();
        assertEquals("http://127.0.0.1/in/604", nextStarted().getStringExtra("..url"));

        // signed in: the main screen follows the ad, not before it
        cleanStart();
        cloud.addAccount("admain@test.com", "secret1");
        final int[] ret = {-99};
        // A real login through CloudAccountManager; -99 means no answer yet, and the callback
        // replaces it with the result code.
        CloudAccountManager.login("admain@test.com", "secret1", "", (code, info) -> ret[0] = code);
        waitFor(() -> ret[0] != -99);
        keep(605, cloud.putFile("main.png", png(0x00AAAA)), true, 3, Long.MAX_VALUE);
        DHLoginActivity signedIn = launch().get();
        // Signed in, nothing is started while the ad shows; the skip tap then opens
        // NewMainActivity.
        assertNull(nextStarted());
        signedIn.findViewById(R.id.splash_tv_timer).performClick();
        assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
