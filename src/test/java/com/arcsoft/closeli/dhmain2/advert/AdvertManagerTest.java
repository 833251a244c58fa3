/*
 * Checks when AdvertManager lets an ad show. One test goes through the full login path and checks
 * that a daily marquee appears once per day on the device list and is counted as an analytics
 * event. The other calls shouldShow directly for each display rule, whose last-shown state is kept
 * in preferences.
 */
package com.arcsoft.closeli.dhmain2.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.splash.SplashTestBase;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertManagerTest extends SplashTestBase {
    private static final String USER = "placement@test.com";

    @Test
    public void dailyMarqueeShowsOnceADayOnTheDeviceList() throws Exception {
        cleanStart();
        cloud.addAccount(USER, "secret1");
        // The last argument is display rule 2, once a day, as showRules checks.
        cloud.addAd("15", "Marquee", "", "http://127.0.0.1/m", "Half price today", 2);
        logIn(launch().get(), USER, "secret1");
        // Ads load after login, so the test waits until ad 15 is known before opening the list.
        waitFor(() -> AdvertManager.getInstance().hasAdvert("15"));
        Intent next;
        // Login can start other pages first; intents are skipped until the main screen's appears.
        do {
            next = nextStarted();
        } while (!NewMainActivity.class.getName().equals(next.getComponent().getClassName()));

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dh_top).getVisibility());
        boolean reported = false;
        for (StatService.Event e : StatService.getEvents()) {
            reported |= "Ad_Config_Type_DeviceListPage_Marquee".equals(e.id);
        }
        assertTrue(reported);

        // the same day again: not shown
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();
        // The second screen is built from the same intent on the same day, so the stored date
        // blocks the marquee.
        assertEquals(View.GONE, again.findViewById(R.id.dh_top).getVisibility());
    }

    @Test
    public void showRules() {
        cleanStart();
        AdvertManager ads = AdvertManager.getInstance();
        // Rule 1 allows every call, so two calls in a row both pass.
        assertTrue(ads.shouldShow("17", 1));
        assertTrue(ads.shouldShow("17", 1));
        // rule 2: once a day
        assertTrue(ads.shouldShow("22", 2));
        assertFalse(ads.shouldShow("22", 2));
        // A past date under everyDay22 differs from today, so rule 2 allows the ad again and
        // writes today's date back.
        prefs().putString("everyDay22", "20000101").commit();
        assertTrue(ads.shouldShow("22", 2));
        assertEquals(TimeUtils.getTodayDate(), prefs().getString("everyDay22", ""));
        // rule 3: only the first time ever
        assertTrue(ads.shouldShow("26", 3));
        assertFalse(ads.shouldShow("26", 3));
        // other rules always
        assertTrue(ads.shouldShow("14", 0));
        // An id with no loaded ad gives null.
        assertNull(ads.getFirstAd("999"));
    }
}
