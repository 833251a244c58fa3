/*
 * Tests of the pages reached from the main screen's tab at index 3. mine opens that tab, tap
 * clicks a view and returns the intent it started, and each test builds the target activity from
 * that intent to check what it shows. The tests cover ContentActivity hosting a fragment chosen by
 * the .fragmentType extra, the shop web page with and without a mall URL in the cloud, and the
 * tools page's cache size and cleaning.
 */
package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.arcsoft.closeli.account.AboutFragment;
import com.arcsoft.closeli.account.AccountFragment;
import com.arcsoft.closeli.account.DeviceManageFragment;
import com.arcsoft.closeli.aplink.ToolsActivity;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.pixplus.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The pages the Mine tab opens: ContentActivity by type, the mall and the tools. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest extends MainScreenTestBase {

    /**
     * Opens the main screen and selects the tab at index 3, then idles so that the tab's views
     * exist before a test taps them.
     */
    private NewMainActivity mine() throws Exception {
        NewMainActivity main = openMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        return main;
    }

    /**
     * Clicks the view with the given id and returns the next activity the shadow recorded as
     * started, or null if the click started none.
     */
    private static Intent tap(NewMainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the page title shown in tv_fragment_name.
     */
    private static String title(ContentActivity page) {
        return ((TextView) page.findViewById(R.id.tv_fragment_name)).getText().toString();
    }

    @Test
    public void contentActivityShowsDeviceManagementAboutAndAccountByTypeAndAddsDevices() throws Exception {
        // USER is added only if the cloud has no such account yet, so it is never added twice.
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        cloud.addDevice(USER, "xxxxS_00000000cp01", "Kitchen");
        NewMainActivity main = mine();
        // Waits until the device manager holds exactly one device, so the device page has Kitchen
        // to list.
        waitFor(() -> com.privarex.devicecomponents.DeviceManager.getInstance().getDevices().size() == 1);

        ContentActivity devices = Robolectric.buildActivity(ContentActivity.class, tap(main, R.id.cl_smart_device)).setup().get();
        idle();
        assertEquals("Device management", title(devices));
        assertTrue(devices.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeviceManageFragment);
        RecyclerView list = devices.findViewById(R.id.rv_device_manage);
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its first child, so
        // getChildAt(0) is the Kitchen row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Kitchen", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_manage_name)).getText().toString());
        // The add button on the device page opens the React Native screen with module code
        // ADD_Device.
        devices.findViewById(R.id.iv_add_device).performClick();
        Intent add = shadowOf(devices).getNextStartedActivity();
        assertEquals(CLXReactNativeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ADD_Device", add.getStringExtra("MODULE_CODE"));

        ContentActivity about = Robolectric.buildActivity(ContentActivity.class, tap(main, R.id.tv_about)).setup().get();
        assertEquals("About", title(about));
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);
        // The About page hides the add-device button.
        assertEquals(View.GONE, about.findViewById(R.id.iv_add_device).getVisibility());
        // The version line must begin with the word Version.
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().startsWith("Version"));

        ContentActivity account = Robolectric.buildActivity(ContentActivity.class, tap(main, R.id.iv_setting)).setup().get();
        assertEquals("Account", title(account));
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);

        // without a known type the page closes instead of hosting nothing
        assertTrue(Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra(".fragmentType", 2)).setup().get().isFinishing());
    }

    @Test
    public void mallLoadsTheUrlTheCloudKeepsOrShowsTheEmptyView() throws Exception {
        NewMainActivity main = mine();
        // The same intent is used twice: first with no mall URL in the cloud, then after one has
        // been set.
        Intent open = tap(main, R.id.tv_store);

        MineShopWebActivity empty = Robolectric.buildActivity(MineShopWebActivity.class, open).setup().get();
        // Without a mall URL, the page shows the empty-view text.
        waitFor(() -> viewWithText(empty.getWindow().getDecorView(), "The shop is not available.") != null);

        // The mall URL points at the cloud's own base URL and is stored under the app's package
        // name.
        String mall = cloud.getBaseUrl() + "/web/mall";
        cloud.setMallUrl("com.pixplus.aws", mall);
        MineShopWebActivity shop = Robolectric.buildActivity(MineShopWebActivity.class, open).setup().get();
        WebView page = findWeb(shop.getWindow().getDecorView());
        // The WebView shadow's last loaded URL shows which page the shop opened.
        waitFor(() -> mall.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void toolsShowTheCacheSizeAndCleanIt() throws Exception {
        NewMainActivity main = mine();
        // Writes a file of 3 * 1024 * 1024 = 3145728 zero bytes into the cache dir. The page must
        // show it as 3.0 MB, so its size text uses 1024-based units.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "clip.tmp"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        // The tools page is built after the file exists, so its first size reading includes the
        // file.
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, tap(main, R.id.cl_tools)).setup().get();
        TextView size = tools.findViewById(R.id.tv_cache_size);
        assertEquals("3.0 MB", size.getText().toString());
        tools.findViewById(R.id.tv_clean_cache).performClick();
        idle();
        // The cleaning is confirmed in the dialog that asks whether to clean the cache.
        tapInDialog("Clean the cache?", "OK");
        // Advancing the main looper by 1.1 s runs whatever the cleaning has scheduled within that
        // time before the size is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> "0 B".contentEquals(size.getText()));
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null if there
     * is none.
     */
    private static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
