/*
 * Covers the first-run tutorial. With sdCardEnabled set and a clean start, skipping a kept splash
 * ad on the login page starts SplashTutorialActivity and finishes the login page. The tutorial
 * turns off its auto-show preference, shows four pages, and its last page's start button reopens
 * the login page with CLEAR_TOP. A second start then stays on the login page. The cloud, launch,
 * nextStarted, cleanStart, prefs, png and visible helpers come from SplashTestBase.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.arcsoft.closeli.database.AdsInfoHelper;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.splash.SplashAd;
import com.arcsoft.closeli.splash.SplashTestBase;
import com.pixplus.aws.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTutorialTest extends SplashTestBase {

    @After
    public void editionDefault() {
        // AppConfig.sdCardEnabled is static, so it is reset here or later tests in the same class
        // loader would still see it set.
        AppConfig.sdCardEnabled = false;
    }

    /** Starts with a kept splash ad and skips it, as a logged-out user does. */
    private static DHLoginActivity skipSplashAd() throws Exception {
        SplashAd ad = new SplashAd();
        ad.setAdId(701);
        ad.setSkippable(true);
        // An end time of Long.MAX_VALUE means no clock value is past it, so the ad counts as
        // current.
        ad.setEndTime(Long.MAX_VALUE);
        ad.setImageUrl(cloud.putFile("tutorial.png", png(0xAA00AA)));
        // The ad is stored before launch so that the starting page finds it.
        AdsInfoHelper.saveAds(RuntimeEnvironment.getApplication().getContentResolver(), ad);
        DHLoginActivity page = launch().get();
        page.findViewById(R.id.splash_tv_timer).performClick();
        return page;
    }

    @Test
    public void firstRunTutorialLeadsToLogin() throws Exception {
        cleanStart();
        AppConfig.sdCardEnabled = true;
        DHLoginActivity page = skipSplashAd();
        Intent next = nextStarted();
        assertEquals(SplashTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());

        SplashTutorialActivity tutorial = Robolectric.buildActivity(SplashTutorialActivity.class, next).setup().get();
        // The preference is read with a default of true, so a missing key would also fail the
        // check; only a stored false passes.
        assertFalse(prefs().getBoolean(".ShowTutorialAuto", true));
        ViewPager pager = tutorial.findViewById(R.id.splash_tutorial_activity_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages are numbered from 0, so item 3 is the fourth and last page, which holds the start
        // button.
        pager.setCurrentItem(3);
        idle();
        tutorial.findViewById(R.id.splash_tutorial_fragment_forth_btn_start).performClick();
        Intent login = nextStarted();
        assertEquals(DHLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masks the intent flags; the check passes as long as FLAG_ACTIVITY_CLEAR_TOP is among
        // them.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(tutorial.isFinishing());

        // seen once: the next start goes to the login page
        AdsInfoHelper.deleteAll(RuntimeEnvironment.getApplication().getContentResolver());
        DHLoginActivity again = skipSplashAd();
        assertTrue(visible(again, R.id.contentFrame));
        assertFalse(again.isFinishing());
    }
}
