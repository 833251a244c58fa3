/*
 * Walks the "Mine" tab: account name, online-device count, cache size and cleaning, and every link
 * row. tap() checks that a row is shown, clicks it and takes the activity it started.
 * Robolectric's getNextStartedActivity removes each intent it returns, so every tap reads only its
 * own. Cleaning is confirmed through a dialog and finishes after about a second of looper time,
 * which idleFor supplies. The last part destroys the screen while cleaning runs and checks that
 * the progress dialog still closes.
 */
package com.arcsoft.closeli.dhmain2.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.closeli.aplink.ToolsActivity;
import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.MineShopWebActivity;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.utils.UrlConfig;
import com.pixplus.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingFragmentTest extends MainScreenTestBase {

    private static Intent tap(Activity main, int id, Class<?> expected) {
        assertTrue(main.findViewById(id).isShown()); // the edition shows every row (res/raw/key)
        main.findViewById(id).performClick();
        // This removes the intent from Robolectric's queue, so the next tap cannot see it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void mineTabShowsAccountDevicesAndCacheCleansItAndOpensEachLink() throws Exception {
        // The account may already exist from an earlier test, since the cloud is shared.
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        cloud.addDevice(USER, "xxxxS_00000000me01", "Hall");
        // Yard is offline, so of two devices only one counts toward the "1 devices online" text.
        cloud.addDevice(USER, "xxxxS_00000000me02", "Yard").online = false;
        org.robolectric.android.controller.ActivityController<NewMainActivity> screen = openMain();
        NewMainActivity main = screen.get();
        // The online count is read from DeviceManager, so the test waits until both devices are
        // loaded.
        waitFor(() -> com.privarex.devicecomponents.DeviceManager.getInstance().getDevices().size() == 2);
        // A 2048-byte file in the cache dir gives the expected size: 2048 / 1024 = 2.0, shown as
        // "2.0 KB".
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "thumb.jpg"))) {
            out.write(new byte[2048]);
        }
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();

        assertEquals(USER, ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("1 devices online", ((TextView) main.findViewById(R.id.tv_online_count)).getText().toString());
        TextView cacheSize = main.findViewById(R.id.tv_cache_size);
        assertEquals("2.0 KB", cacheSize.getText().toString());

        main.findViewById(R.id.tv_clean_cache).performClick();
        idle();
        tapInDialog("Clean the cache?", "OK");
        // Cleaning finishes after a delay, so the main looper's clock is moved 1.1 s ahead to run
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> "0 B".contentEquals(cacheSize.getText()));

        assertEquals(4, tap(main, R.id.iv_setting, ContentActivity.class).getIntExtra(".fragmentType", 0));
        assertEquals("Shop", tap(main, R.id.tv_store, MineShopWebActivity.class).getStringExtra("..title"));
        assertEquals(1, tap(main, R.id.cl_smart_device, ContentActivity.class).getIntExtra(".fragmentType", 0));
        tap(main, R.id.cl_tools, ToolsActivity.class);
        tap(main, R.id.cl_album, CloudAlbumActivity.class);
        assertEquals(UrlConfig.helpFeedbackUrl, tap(main, R.id.tv_feedback, DHWebActivity.class).getStringExtra("..url"));
        assertEquals(3, tap(main, R.id.tv_about, ContentActivity.class).getIntExtra(".fragmentType", 0));
        assertEquals(UrlConfig.moreServiceUrl, tap(main, R.id.more_serve_title, DHWebActivity.class).getStringExtra("..url"));

        // leaving the screen while the cache is cleared still closes the progress dialog
        main.findViewById(R.id.tv_clean_cache).performClick();
        idle();
        tapInDialog("Clean the cache?", "OK");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The whole screen lifecycle is torn down while the progress dialog is up, before the
        // delayed clean ends.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> !progress.isShowing());
    }
}
