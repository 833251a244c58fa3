/*
 * Robolectric tests of the camera list on the main screen, run against the `cloud` object the base
 * class shares. Each test seeds accounts and devices in the cloud and opens the main activity.
 * Most then act on row views and poll with waitFor until the cloud's records or the list text show
 * the result. The @Before method resets the cloud to two cameras for USER and stores the privacy
 * consent flag, so tests open past that dialog. Started activities are checked as intents from
 * nextActivity; only the sub-device page is actually built from its intent.
 */
package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudState;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraListFragmentTest extends MainScreenTestBase {
    /**
     * Two device ids that differ only in their last two characters; seed adds them in this order,
     * and the ordering assertions below depend on it.
     */
    private static final String CAM1 = "xxxxS_00000000aa01";
    private static final String CAM2 = "xxxxS_00000000aa02";

    @Before
    public void seed() {
        // The cloud is cleared before the adds so that devices other tests created (shares, hubs,
        // sub-devices) do not show up in this test's list.
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, CAM1, "Front door");
        cloud.addDevice(USER, CAM2, "Garden");
        // the user agreed to the privacy policy before
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
    }

    @Test
    public void listShowsTheAccountsDevicesAndRefreshPicksUpChanges() throws Exception {
        NewMainActivity main = openMain().get();
        row(main, "Front door");
        row(main, "Garden");
        // Front door was added first, so its name must come earlier than Garden in the joined list
        // text.
        assertTrue(listText(main).indexOf("Front door") < listText(main).indexOf("Garden"));

        // The rename changes only the cloud record; the onRefresh call below is what asks the
        // fragment to pull the devices again.
        cloud.getDevice(CAM2).name = "Back yard";
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        // Index 0 assumes the camera list fragment is the first fragment the main activity holds;
        // if it is not, the cast fails.
        CameraListFragment fragment = (CameraListFragment) main.getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        // This is checked straight after onRefresh with no idling in between, so the call itself
        // must turn the spinner on.
        assertTrue(refresh.isRefreshing());
        row(main, "Back yard");
        // The spinner must also go off once the pull has finished, or this wait times out.
        waitFor(() -> !refresh.isRefreshing());
    }

    /** From the login page, in the start's graphics mode: the loading dialog goes, the rows show the cameras' frames. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInClosesTheLoadingDialogAndTheFirstRowsShowTheCamerasFrames() throws Exception {
        // Robolectric's native runtime fills its JNI class table at the first file decode without
        // a lock: two thumbnail threads doing that at once abort the JVM. One decode here first.
        File warm = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(warm)) {
            // A 1x1 ARGB bitmap saved as PNG is the smallest real image file that can be decoded.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This one decode runs on the test thread before sign-in starts any thumbnail work.
        BitmapFactory.decodeFile(warm.getPath());
        for (String cam : new String[]{CAM1, CAM2}) {
            // The capability is set before sign-in, so both devices already carry it when the list
            // first loads them.
            cloud.getDevice(cam).supports.put("profile/general/p2pthumb", "1");
        }
        // Sign-in goes through the login route rather than openMain, because that route raises the
        // loading dialog that must close once the list arrives.
        NewMainActivity main = opened(SignIn.toMain(cloud, USER, "secret1")).get();
        row(main, "Garden");
        // Waits until no dialog showing the loading text is found.
        waitFor(() -> dialogShowing(string(R.string.common_loading_msg)) == null);
        for (String[] cam : new String[][]{{CAM1, "Front door"}, {CAM2, "Garden"}}) {
            // The expected colour is read from the camera object for that id, so the check follows
            // whatever frame that camera produces.
            int frame = CameraStandIn.get(cam[0]).getFrameColor();
            waitFor(() -> {
                Drawable shown = ((ImageView) row(main, cam[1]).findViewById(R.id.camera_item_iv_thumbail)).getDrawable();
                // A missing or non-bitmap drawable counts as pixel 0, so the wait keeps polling
                // instead of failing on a cast. Example: a frame of (200,100,50) shown as
                // (204,98,53) differs by 4+2+3=9, which is under 12 and passes.
                int px = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
                // the frame went through a JPEG: the three channels together within 12 steps
                return Math.abs(Color.red(px) - Color.red(frame)) + Math.abs(Color.green(px) - Color.green(frame))
                        + Math.abs(Color.blue(px) - Color.blue(frame)) < 12;
            });
        }
    }

    @Test
    public void emptyAccountShowsTheAddPlaceholder() throws Exception {
        // The cloud is reset again and only the account is re-added, which undoes seed's two
        // devices and leaves USER with no cameras.
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        NewMainActivity main = openMain().get();
        // The placeholder is waited for rather than checked at once, because the empty device list
        // arrives after the activity opens.
        waitFor(() -> main.findViewById(R.id.iv_no_device).getVisibility() == View.VISIBLE);
        // No row from seed's devices may survive the reset.
        assertFalse(listText(main).contains("Front door"));
    }

    @Test
    public void powerButtonTurnsTheCameraOffThroughTheCloudAndBackOn() throws Exception {
        NewMainActivity main = openMain().get();
        // The Garden row's power icon is tapped; the result is checked in the cloud's settings map
        // for CAM2, not in the UI.
        row(main, "Garden").findViewById(R.id.camera_item_iv_power).performClick();
        // OffByManual is the status value the cloud must store after a manual turn-off.
        waitFor(() -> "OffByManual".equals(cloud.getDevice(CAM2).settings.get("profile/general/status")));
        // The turn-off must also have been reported under code 70022.
        assertTrue(reported("70022"));
        // Once the camera is off, its row shows the prompt text for opening the device.
        waitFor(() -> listText(main).contains(string(R.string.live_click_open_device)));

        // A second tap on the same icon switches the camera back: the cloud status returns to On
        // and the prompt text disappears.
        row(main, "Garden").findViewById(R.id.camera_item_iv_power).performClick();
        waitFor(() -> "On".equals(cloud.getDevice(CAM2).settings.get("profile/general/status")));
        waitFor(() -> !listText(main).contains(string(R.string.live_click_open_device)));
    }

    @Test
    public void tappingACameraOpensLiveViewAndABaseStationItsSubDevices() throws Exception {
        // The hub has the BaseStation model, and Porch names the hub's id as its parentMac, so
        // Porch is a sub-device of the hub.
        CloudState.Device hub = cloud.addDevice(USER, "xxxxS_00000000bb01", "Hub");
        hub.model = "BaseStation";
        cloud.addDevice(USER, "xxxxS_00000000bb02", "Porch").parentMac = hub.deviceId;
        NewMainActivity main = openMain().get();

        // Tapping an ordinary camera starts the live player with the camera's id in the .src
        // extra.
        row(main, "Garden").performClick();
        Intent live = nextActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM2, live.getStringExtra(".src"));

        // The clock is moved on one simulated second, so the two row taps do not fall on the same
        // clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Tapping a base station starts the sub-device list, with the hub's own id in the
        // PARENT_MAC extra, instead of the player.
        row(main, "Hub").performClick();
        Intent sub = nextActivity();
        assertEquals(DeviceListSubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(hub.deviceId, sub.getStringExtra(".PARENT_MAC"));
        // nextActivity yields only an intent, so the sub page is built from that intent to check
        // what it shows.
        DeviceListSubActivity subPage = opened(Robolectric.buildActivity(DeviceListSubActivity.class, sub).setup()).get();
        idle();
        assertEquals("Hub", ((TextView) subPage.findViewById(R.id.iv_title_text)).getText().toString());
        RecyclerView list = subPage.findViewById(R.id.main_dslv_camera_list);
        waitFor(() -> {
            // Measuring and laying out the list on every poll makes the RecyclerView bind rows for
            // data that arrived since the last poll; the 20000px height leaves room for every row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return viewWithText(list, "Porch") != null;
        });
        // Only the hub's children are listed, so the top-level camera Garden must not appear here.
        assertNull(viewWithText(list, "Garden"));
    }

    @Test
    public void favouriteIsKeptByTheCloudAndCanBeRemoved() throws Exception {
        NewMainActivity main = openMain().get();
        // Favouriting is checked in two places: the account's followedCameras in the cloud and the
        // icon's selected state.
        row(main, "Front door").findViewById(R.id.camera_item_iv_favourite).performClick();
        waitFor(() -> cloud.getAccount(USER).followedCameras.contains(CAM1));
        waitFor(() -> row(main, "Front door").findViewById(R.id.camera_item_iv_favourite).isSelected());

        // A second tap unfollows the camera, and both the cloud set and the icon must revert.
        row(main, "Front door").findViewById(R.id.camera_item_iv_favourite).performClick();
        waitFor(() -> !cloud.getAccount(USER).followedCameras.contains(CAM1));
        waitFor(() -> !row(main, "Front door").findViewById(R.id.camera_item_iv_favourite).isSelected());
    }

    @Test
    public void sharedCameraCanBeDeletedAndOffersNoShareOrSettings() throws Exception {
        // A second account owns Neighbour and shares it with USER, so USER sees it as a shared
        // camera and not as their own.
        cloud.addAccount("owner@test.com", "secret1");
        cloud.addDevice("owner@test.com", "xxxxS_00000000cc01", "Neighbour");
        cloud.shareDevice("xxxxS_00000000cc01", USER);
        NewMainActivity main = openMain().get();
        View shared = row(main, "Neighbour");
        // For a camera USER does not own, the share and settings buttons are GONE, not merely
        // INVISIBLE.
        assertEquals(View.GONE, shared.findViewById(R.id.camera_item_iv_share).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.camera_item_iv_setting).getVisibility());

        shared.findViewById(R.id.camera_item_iv_delshare).performClick();
        // The delete is confirmed with the OK button of the dialog that shows the delete-shared
        // prompt.
        tapInDialog(string(R.string.live_delete_shared_camera_ed), string(R.string.common_btn_ok));
        // isShared becomes false once the share has been removed in the cloud.
        waitFor(() -> !CloudStateAccess.isShared(cloud, "xxxxS_00000000cc01"));
        // the cloud tells the app, and the row goes without a pull
        waitFor(() -> !listText(main).contains("Neighbour"));
    }

    @Test
    public void dragReorderIsKeptInTheLocalStore() throws Exception {
        NewMainActivity main = openMain().get();
        RecyclerView list = main.findViewById(R.id.main_dslv_camera_list);
        View front = row(main, "Front door");
        View garden = row(main, "Garden");
        // The touch helper's callback is called directly, because no drag gesture is simulated.
        ItemTouchHelper.Callback drag = dragCallback(list);
        // a drag that comes back to where it began leaves nothing behind for the next one
        assertTrue(drag.onMove(list, list.getChildViewHolder(front), list.getChildViewHolder(garden)));
        assertTrue(drag.onMove(list, list.getChildViewHolder(front), list.getChildViewHolder(garden)));
        drag.clearView(list, list.getChildViewHolder(front));
        // A separate drag moves Garden onto Front and ends with clearView; the expected result is
        // Garden first.
        assertTrue(drag.onMove(list, list.getChildViewHolder(garden), list.getChildViewHolder(front)));
        drag.clearView(list, list.getChildViewHolder(garden));
        idle();
        // The device manager's first device is now CAM2, Garden.
        assertEquals(CAM2, DeviceManager.getInstance().getDevices().get(0).getSrcId());

        // a new start reads the order back from the local store
        closeOpenedPages();
        // The in-memory device manager is emptied, so the order read back on the next start does
        // not come from memory.
        DeviceManager.getInstance().clear();
        NewMainActivity again = openMain().get();
        row(again, "Front door");
        // Garden comes before Front door, the reverse of the order the cloud added them in.
        assertTrue(listText(again).indexOf("Garden") < listText(again).indexOf("Front door"));
    }

    /**
     * Finds the ItemTouchHelper among the list's item decorations, since the helper attaches
     * itself to the list as one. Its private mCallback field is then read by reflection, because
     * ItemTouchHelper offers no getter for it. If no helper is attached, the test fails with an
     * AssertionError.
     */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    @Test
    public void rowButtonsOpenShareSettingsEventsAndAddPages() throws Exception {
        NewMainActivity main = openMain().get();
        View garden = row(main, "Garden");
        // The share and settings taps are checked only to the extent that each one starts some
        // activity.
        garden.findViewById(R.id.camera_item_iv_share).performClick();
        assertNotNull(nextActivity());
        garden.findViewById(R.id.camera_item_iv_setting).performClick();
        Intent settings = nextActivity();
        assertNotNull(settings);
        garden.findViewById(R.id.camera_item_iv_event).performClick();
        Intent events = nextActivity();
        assertEquals(ContentActivity.class.getName(), events.getComponent().getClassName());
        // Events open ContentActivity with fragmentType 5 and the camera id. The default passed
        // here is 0, so a missing extra fails the check.
        assertEquals(5, events.getIntExtra(".fragmentType", 0));
        assertEquals(CAM2, events.getStringExtra(".src"));
        // The add-device icon is on the main activity itself, not on a row.
        main.findViewById(R.id.iv_add_device).performClick();
        assertNotNull(nextActivity());
    }
}
