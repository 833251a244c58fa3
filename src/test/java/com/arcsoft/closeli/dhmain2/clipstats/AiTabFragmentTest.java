/*
 * Tests the AI tab of the main screen. It checks the counts of today's AI events and clips, the
 * cloud time left and the plan status for the chosen device, the pages its cards open, how the
 * event chart splits its width, and that switching devices or losing the cloud clears stale
 * numbers and stops the page's refresh spinner. Methods run in name order, so the test that stops
 * the cloud server, and restarts it only in its finally block, runs last. device() passes earlier
 * seeded devices to another owner, so each test's account lists only its own devices.
 */
package com.arcsoft.closeli.dhmain2.clipstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.utils.UrlConfig;
import com.arcsoft.privarex.ui.EventGridView;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the second test ends by stopping the cloud
public class AiTabFragmentTest extends MainScreenTestBase {

    /**
     * Every id seeded by device() or added directly, kept so later calls can take those devices
     * away from USER.
     */
    private static final java.util.List<String> seeded = new java.util.ArrayList<>();

    /** Each test sees only the devices it seeds. */
    private static String device(String id, String name) {
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        // Old devices are handed to another owner rather than removed, which drops them from
        // USER's list.
        for (String old : seeded) {
            if (cloud.getDevice(old) != null) {
                cloud.getDevice(old).ownerId = "someone else";
            }
        }
        seeded.add(id);
        cloud.addDevice(USER, id, name);
        return id;
    }

    private static String text(NewMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aiTabShowsTodaysEventsClipsAndStorageLeftAndOpensItsPages() throws Exception {
        String dev = device("xxxxS_00000000ai01", "Porch");
        long now = System.currentTimeMillis();
        // Two events of AI types within the last minute; with type 7 left out, txtEventSum is
        // expected to be 2.
        cloud.addEvent(dev, 1, now - 60_000, now - 50_000);
        cloud.addEvent(dev, 2, now - 40_000, now - 30_000);
        cloud.addEvent(dev, 7, now - 20_000, now - 10_000); // not an AI event type: not counted
        // The last value, 36 000, matches the 10 h plan in the next comment: 36 000 / 3 600 = 10.
        CloudStateAccess.setCloudPlan(cloud, dev, 1, "30 days", 30, 36_000);
        cloud.addClip(dev, now - 32_400_000L, now); // 9 h of 10 used: 1 h left, 10 %
        NewMainActivity main = openMain().get();
        // The device list must load before the tab is selected, so the AI page has a device to
        // show.
        waitFor(() -> !com.privarex.devicecomponents.DeviceManager.getInstance().getDevices().isEmpty());
        selectTab(main, 1);
        SwipeRefreshLayout spinner = spinner(main);
        // One clip was added, so the video count ends in 1 when loading is done.
        waitFor(() -> !spinner.isRefreshing() && text(main, R.id.txtVideoCount).endsWith("1"));
        // Delayed updates get five seconds to settle before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("Porch", text(main, R.id.tv_device_list));
        assertEquals("2", text(main, R.id.txtEventSum));
        // 36 000 s minus 32 400 s of clips leaves 3 600 s, shown as 1 h 0 min.
        assertEquals("1 h 0 min left", text(main, R.id.txtCloudTime));
        assertEquals(main.getString(R.string.ai_service_normal), text(main, R.id.txtCloudStatus));
        View buyTip = main.findViewById(R.id.txtCloudBuyTip);
        assertEquals(View.VISIBLE, buyTip.getVisibility());

        buyTip.performClick();
        // The buy tip opens the web page with pleaseWaitUrl, the event card opens ContentActivity
        // for this device, and the cloud card opens the cloud album.
        Intent web = started(main, DHWebActivity.class);
        assertEquals(UrlConfig.pleaseWaitUrl, web.getStringExtra("..url"));
        main.findViewById(R.id.cardViewEvent).performClick();
        Intent records = started(main, ContentActivity.class);
        assertEquals(5, records.getIntExtra(".fragmentType", -1));
        assertEquals(dev, records.getStringExtra(".src"));
        main.findViewById(R.id.cardViewCloud).performClick();
        assertEquals(901, started(main, CloudAlbumActivity.class).getIntExtra(".ALBUM_TYPE", 0));
    }

    /** Margins sit outside the chart view: its 690 px stay 23 columns of 30 px. */
    @Test
    public void chartSpreadsOverTheWholeViewBesideItsMargins() {
        // 690 px over 23 columns gives 30 px each, and the expected duration is 690 / 10 * 8 =
        // 552. If the 20 px side margins were taken from the view's own width, the result would
        // differ.
        EventGridView chart = new EventGridView(org.robolectric.RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(690, 140);
        margins.setMargins(20, 8, 20, 0);
        chart.setLayoutParams(margins);
        chart.measure(View.MeasureSpec.makeMeasureSpec(690, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        // Zero counts for all 23 columns; only the layout-derived duration is checked.
        chart.setData(23, new int[23]);
        assertEquals((23 * 30) / 10 * 8, chart.getDuration());
    }

    @Test
    public void switchingToADeviceWithoutDataOrLosingTheCloudLeavesNoStaleNumbersNorSpinner() throws Exception {
        String full = device("xxxxS_00000000ai11", "Attic");
        // Barn is added without device() so that Attic stays with USER; its id is still recorded
        // for later calls.
        seeded.add("xxxxS_00000000ai12");
        cloud.addDevice(USER, "xxxxS_00000000ai12", "Barn");
        long now = System.currentTimeMillis();
        cloud.addEvent(full, 1, now - 60_000, now - 50_000);
        CloudStateAccess.setCloudPlan(cloud, full, 1, "30 days", 30, 36_000);
        // A 1 h clip on the 10 h plan leaves 9 h, which is waited for after Attic is picked.
        cloud.addClip(full, now - 3_600_000L, now);
        NewMainActivity main = openMain().get();
        waitFor(() -> !com.privarex.devicecomponents.DeviceManager.getInstance().getDevices().isEmpty());
        selectTab(main, 1);
        SwipeRefreshLayout spinner = spinner(main);
        waitFor(() -> !spinner.isRefreshing());
        main.findViewById(R.id.tv_device_list).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The popup's item order is not fixed, so the index holding Attic is looked up; Barn is
        // the other index.
        int attic = "Attic".equals(((com.privarex.devicecomponents.Device) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        // pick opens the popup again itself, so this one is closed first.
        popup.dismiss();
        pick(main, list, attic);
        waitFor(() -> !spinner.isRefreshing() && text(main, R.id.txtCloudTime).equals("9 h 0 min left"));
        assertTrue(text(main, R.id.txtVideoCount).endsWith(" 1"));

        // the device without plan, clips or events shows none of the first one's numbers
        pick(main, list, 1 - attic);
        // Barn has no clips, so its count ends in 0.
        waitFor(() -> !spinner.isRefreshing() && text(main, R.id.txtVideoCount).endsWith(" 0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Barn", text(main, R.id.tv_device_list));
        assertEquals("0", text(main, R.id.txtEventSum));
        assertFalse(text(main, R.id.txtCloudTime).startsWith("9 h"));
        assertEquals(main.getString(R.string.ai_service_null), text(main, R.id.txtCloudStatus));

        // the cloud is gone: every load fails, the spinner still stops and the old numbers are cleared
        cloud.stop();
        try {
            pick(main, list, attic);
            waitFor(() -> !spinner.isRefreshing());
            assertEquals("Attic", text(main, R.id.tv_device_list));
            assertEquals("0", text(main, R.id.txtEventSum));
            // With every load failing, the fields fall back to zero values rather than Attic's
            // earlier 9 h and one clip.
            assertEquals("0 min left", text(main, R.id.txtCloudTime));
            assertTrue(text(main, R.id.txtVideoCount).endsWith(" 0"));
        } finally {
            // The cloud field gets a new server that the app is pointed at, so later tests have a
            // working cloud.
            cloud = com.v2.cloud.standin.CloudServer.start();
            cloud.pointAppHere();
        }
    }

    /**
     * Waits for any running load to finish before the next pick, then reopens the popup and clicks
     * the row at index, using the index as the item id too.
     */
    private static void pick(NewMainActivity main, android.widget.ListView list, int index) throws Exception {
        SwipeRefreshLayout spinner = spinner(main);
        waitFor(() -> !spinner.isRefreshing());
        main.findViewById(R.id.tv_device_list).performClick();
        list.performItemClick(null, index, index);
        idle();
    }

    /** The AI page's own spinner (the device list's has the same id and comes first). */
    private static SwipeRefreshLayout spinner(NewMainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AiTabFragment) {
                return f.getView().findViewById(R.id.swipeRefreshLayout);
            }
        }
        // Reached when no AI fragment has been added to the activity yet.
        throw new AssertionError("no AI page");
    }

    static void selectTab(NewMainActivity main, int position) {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        // Lets the pager switch and the page start loading before callers read it.
        idle();
    }

    static Intent started(android.app.Activity from, Class<?> expected) {
        // The intent is taken from the activity's started queue, so the next call sees the
        // following one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
