/*
 * Tests the main screen after login. It checks its four tabs with their pages and analytics
 * events, the exit confirmation on back and the logout that follows, opening notification settings
 * when notifications are off, and how extras of a new intent open playback or a web page. Before
 * each test, seed() clears the cloud and adds USER with one camera, Hall; openMain then logs in
 * and builds the screen.
 */
package com.arcsoft.closeli.dhmain2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;
import com.tencent.stat.StatService;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest extends MainScreenTestBase {
    private static final String CAM = "xxxxS_00000000dd01";

    @Before
    public void seed() {
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, CAM, "Hall");
        // Sets the SHOW_PRIVACY_POLICY preference before each start.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
    }

    @Test
    public void fourTabsOpenTheirPages() throws Exception {
        NewMainActivity main = openMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, tabs.getTabCount());
        // The second label depends on whether the edition enables the AI tab.
        String[] labels = {string(R.string.homepage_device), string(AppConfig.edition.isTabAiEnabled() ? R.string.homepage_ai : R.string.ai_event_title),
                string(R.string.homepage_service), string(R.string.homepage_person)};
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(labels[i], ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).getText().toString());
            tab.select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, which
            // finds the fragment for tab i.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertNotNull(page);
            assertTrue(page.isAdded() && page.getView() != null);
        }
        // the AI and service tabs are counted by the analytics (MTA) stand-in
        List<String> counted = new ArrayList<>();
        for (StatService.Event e : StatService.getEvents()) {
            counted.add(e.id);
        }
        assertTrue(counted.contains("36_ai_tab_click") && counted.contains("0_Cloud_Service_Click_Count"));
        // The loop ends on tab 3, so the device tab is not selected until tab 0 is chosen again.
        assertFalse(main.isDeviceTabSelected());
        tabs.getTabAt(0).select();
        assertTrue(main.isDeviceTabSelected());
    }

    @Test
    public void backAsksBeforeLeavingAndExitLogsOut() throws Exception {
        NewMainActivity main = openMain().get();
        // Back returns true as handled and only shows the dialog. Cancel keeps both the screen and
        // the login.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        tapInDialog(string(R.string.homepage_confirm_exit_ed), string(R.string.common_btn_cancel));
        assertFalse(main.isFinishing());
        assertTrue(CloudAccountManager.isLoggedIn());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exit finishes the screen and logs the account out.
        tapInDialog(string(R.string.homepage_confirm_exit_ed), string(R.string.homepage_exit_ed));
        assertTrue(main.isFinishing());
        assertFalse(CloudAccountManager.isLoggedIn());
        // other keys, such as volume, get the default handling
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void notificationsOffOpenTheirSettingsOnStart() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, starting the screen opens the app's notification settings.
        // When they are enabled, nothing further is started.
        shadowOf(nm).setNotificationsEnabled(false);
        openMain();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        shadowOf(nm).setNotificationsEnabled(true);
        openMain();
        assertNull(nextActivity());
    }

    @Test
    public void notificationExtrasReachTheListThroughOnNewIntent() throws Exception {
        ActivityController<NewMainActivity> main = openMain();
        // Waits until Hall's row is laid out, so the list holds the device when the intent
        // arrives.
        row(main.get(), "Hall");
        // With .startresult 1, .src and .EventStartTime, the player opens on that camera at that
        // time.
        Intent push = new Intent().putExtra(".startresult", 1).putExtra(".src", CAM).putExtra(".EventStartTime", 1234L);
        main.newIntent(push);
        idle();
        Intent playback = nextActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(CAM, playback.getStringExtra(".src"));
        assertEquals(1234L, playback.getLongExtra(".EventStartTime", 0));

        // a message with a page opens that page
        main.newIntent(new Intent().putExtra(".startresult", 1).putExtra("COMMON_MSG_URL", "https://news.invalid/1"));
        idle();
        Intent page = nextActivity();
        assertEquals(DHWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.invalid/1", page.getStringExtra("..url"));

        // without .startresult 1 nothing opens
        main.newIntent(new Intent().putExtra(".src", CAM));
        idle();
        assertNull(nextActivity());
    }
}
