/*
 * Two start-up checks: Robolectric builds IPCamApplication from the manifest with its setup run,
 * and the SplashActivity launcher hands over to a visible DHLoginActivity and finishes itself.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.pixplus.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void applicationFromManifestRunsItsSetup() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IPCamApplication);
        // A non-null app context shows that the application's start-up code ran under Robolectric.
        assertNotNull(IPCamApplication.getAppContext());
        // loadConfig ran: the edition's key comes from res/raw/key
        assertEquals("pixplus-aws", AppConfig.edition.getKey());
    }

    @Test
    public void launcherOpensLoginScreenFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the shadow and built by hand below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of false, so the check fails if the splash did not set
        // it.
        assertTrue(next.getBooleanExtra(".IS_FROM_SPLASH", false));
        assertTrue(splash.isFinishing());

        // Built with the splash's own intent so that the login page sees the .IS_FROM_SPLASH
        // extra.
        ActivityController<DHLoginActivity> login = Robolectric.buildActivity(DHLoginActivity.class, next).setup();
        View content = login.get().findViewById(R.id.contentFrame);
        assertNotNull(content);
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
