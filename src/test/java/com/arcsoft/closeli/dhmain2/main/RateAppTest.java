/*
 * Checks that the main screen shows the rate-app prompt only once a stored first-start timestamp
 * is more than a month old, and that "rate now" opens the store page. The test shares one
 * PrefsHelper store with the app. It moves the "RateTimestamp" value back between restarts of the
 * main screen, so each openMain() call sees a different age. closeOpenedPages() must run before
 * each reopen so that the dialog check looks only at the new screen.
 */
package com.arcsoft.closeli.dhmain2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The rate-app prompt on the main screen, on a phone with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RateAppTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class RateAppTest extends MainScreenTestBase {

    /** Play services as a phone that has them reports them; Robolectric has none. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * The Config lists this class as a shadow and instruments com.google.android.gms.common,
         * so every call in these tests returns SUCCESS.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void promptComesAMonthAfterTheFirstStartAndRateNowOpensTheStore() throws Exception {
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo");
        prefs.putBoolean("SHOW_PRIVACY_POLICY", true).commit();

        // the first start only starts the clock
        openMain().get();
        assertNull(dialogShowing(string(R.string.rate_content)));
        // -1 is only the default for a missing key, so a positive value proves that the first
        // start wrote the clock.
        long first = prefs.getLong("RateTimestamp", -1);
        assertEquals(true, first > 0);

        // 29 days later: still no prompt
        prefs.putLong("RateTimestamp", System.currentTimeMillis() - 29L * 24 * 3600 * 1000).commit();
        closeOpenedPages();
        openMain().get();
        assertNull(dialogShowing(string(R.string.rate_content)));

        // a month later the prompt shows; "rate now" opens the store page and no prompt follows
        prefs.putLong("RateTimestamp", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        closeOpenedPages();
        openMain().get();
        assertNotNull(dialogShowing(string(R.string.rate_content)));
        tapInDialog(string(R.string.rate_content), string(R.string.rate_now));
        Intent store = nextActivity();
        // Other activities can start before the store; this skips them until a VIEW intent comes.
        // If none comes, store ends as null and the next line throws.
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = nextActivity();
        }
        assertEquals("market://details?id=com.pixplus.aws", store.getDataString());
        // The assertion expects a stored 0 rather than the -1 default, so the key is expected to
        // be written and not removed.
        assertEquals(0, prefs.getLong("RateTimestamp", -1));
    }
}
