/*
 * Drives the main screen through the firmware and app update flows against the in-process cloud
 * state. It uses MainScreenTestBase to log in, open the screen, find list rows and dialogs, and
 * check recorded events. Each firmware test seeds devices that offer version 2.0.0 with an update
 * type: type 1 can be postponed, while type 2 is forced and has no cancel button. It then taps
 * rows and buttons and polls until the list, the dialogs or the started activities change.
 */
package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.update.UpdateManager;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudState;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Firmware updates from the device list and the app's own update check. */
@RunWith(RobolectricTestRunner.class)
public class ListUpdatesTest extends MainScreenTestBase {
    /**
     * Device ids that key the cloud state; they must differ so the second test gets two separate
     * rows.
     */
    private static final String CAM1 = "xxxxS_00000000ee01";
    private static final String CAM2 = "xxxxS_00000000ee02";

    @Before
    public void seed() throws Exception {
        // State left by earlier tests must not leak in, and USER has to be added again after the
        // clear.
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
        // The flag is static and outlives each test, so a true value left by another test would
        // make this screen act as if the check had already answered.
        setAppChecked(false);
    }

    /** UpdateManager keeps for the whole process whether the app's update check has answered. */
    private static void setAppChecked(boolean checked) throws Exception {
        // The field is not reachable directly, so it is set by reflection with a null target, as a
        // static field needs. A rename of the field makes getDeclaredField throw
        // NoSuchFieldException.
        Field f = UpdateManager.class.getDeclaredField("checked");
        f.setAccessible(true);
        f.set(null, checked);
    }

    /**
     * Adds a device for USER whose cloud entry offers firmware 2.0.0, so its row shows the
     * new-version notice. The type chooses between a postponable update (1) and a forced one (2).
     */
    private static CloudState.Device withUpdate(String id, String name, int type) {
        CloudState.Device d = cloud.addDevice(USER, id, name);
        d.newFirmwareVersion = "2.0.0";
        d.firmwareUpdateType = type;
        return d;
    }

    /** Lets delayed work (install polls) run while waiting. */
    private static void waitLater(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock on by one second, so delayed callbacks come
        // due, and sleeps 20 ms so background threads can progress. It gives up after 8 s of real
        // time.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
        }
    }

    @Test
    public void firmwareUpdateFromTheListBlocksLiveViewAndEndsWithSuccess() throws Exception {
        // While the update notice shows, tapping the row must not open live view, so no activity
        // is started.
        withUpdate(CAM1, "Door", 1);
        NewMainActivity main = openMain().get();
        waitFor(() -> listText(main).contains(string(R.string.homepage_device_newversion)));
        row(main, "Door").performClick();
        assertNull(nextActivity());

        // The update button makes the cloud device report 2.0.0, which the first waitLater poll
        // waits for.
        row(main, "Door").findViewById(R.id.btnUpdate).performClick();
        waitLater(() -> "2.0.0".equals(cloud.getDevice(CAM1).firmwareVersion));
        waitLater(() -> dialogShowing(string(R.string.homepage_dialog_update_success_content)) != null);
        // The success path records event 70006 with the telemetry manager.
        assertTrue(reported("70006"));
        // The notice leaves the list once the versions match. After OK, the same row tap now
        // starts the player.
        waitFor(() -> !listText(main).contains(string(R.string.homepage_device_newversion)));
        tapInDialog(string(R.string.homepage_dialog_update_success_content), string(R.string.homepage_dialog_update_button_ok));
        row(main, "Door").performClick();
        assertEquals(DHRefactorPlayerActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void laterForcedFailureAndRechecks() throws Exception {
        // the app's own update check already ran in this process
        setAppChecked(true);
        withUpdate(CAM1, "Door", 1);
        CloudState.Device forced = withUpdate(CAM2, "Yard", 2);
        NewMainActivity main = openMain().get();
        // Yard's update button becomes visible only once the update data reaches the rows. Only
        // after that is it meaningful that forced Yard lacks the cancel button while Door has one.
        waitFor(() -> row(main, "Yard").findViewById(R.id.btnUpdate).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(main, "Yard").findViewById(R.id.btnUpdateCancel).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Door").findViewById(R.id.btnUpdateCancel).getVisibility());

        // "update next time" hides the notice and lets the camera open; a forced one stays closed
        row(main, "Door").findViewById(R.id.btnUpdateCancel).performClick();
        // A GONE status area is how the postponed notice is seen to be hidden.
        waitFor(() -> row(main, "Door").findViewById(R.id.camera_item_layout_status).getVisibility() == View.GONE);
        row(main, "Door").performClick();
        assertNotNull(nextActivity());
        row(main, "Yard").performClick();
        assertNull(nextActivity());

        // the camera refuses the version offered: the forced update's failure dialog
        forced.newFirmwareVersion = "3.0.0";
        row(main, "Yard").findViewById(R.id.btnUpdate).performClick();
        // waitLater is needed because the failure dialog shows only after delayed install work has
        // run.
        waitLater(() -> dialogShowing(string(R.string.homepage_force_update_failed_ed)) != null);
        Dialog failed = dialogShowing(string(R.string.homepage_force_update_failed_ed));
        failed.dismiss();

        // re-checks 30 s later pick up what the cloud says now
        forced.firmwareUpdateType = 1;
        // 31 s instead of 30 so the re-check's delay has surely passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> row(main, "Yard").findViewById(R.id.btnUpdateCancel).getVisibility() == View.VISIBLE);
    }

    @Test
    public void appUpdateIsOfferedAndForcedWhenTheServerSaysSo() throws Exception {
        // A device is seeded so the screen has a list. Release type 1 gives an offer that keeps
        // its Later button.
        cloud.addDevice(USER, CAM1, "Door");
        cloud.setAppRelease("99.0.0", "https://updates.invalid/app.apk", 1, "Fixes");
        NewMainActivity main = openMain().get();
        // The offer dialog is found by the version text it holds.
        waitFor(() -> dialogShowing("99.0.0") != null);
        Dialog offer = dialogShowing("99.0.0");
        assertNotNull(viewWithText(offer.getWindow().getDecorView(), string(R.string.common_later)));
        // Showing the offer records event 70026.
        assertTrue(reported("70026"));
        offer.dismiss();
        // The first screen is destroyed before the second opens, so its receivers and listeners
        // are gone.
        closeOpenedPages();

        // Without this reset, the second screen would skip the check that UpdateManager remembers
        // as already answered.
        setAppChecked(false);
        // Release type 2 makes the offer forced, so the Later button is absent.
        cloud.setAppRelease("99.0.0", "https://updates.invalid/app.apk", 2, "Fixes");
        NewMainActivity again = openMain().get();
        waitFor(() -> dialogShowing("99.0.0") != null);
        Dialog forced = dialogShowing("99.0.0");
        assertNull(viewWithText(forced.getWindow().getDecorView(), string(R.string.common_later)));
        // Update now starts an activity whose data is the release's download address and finishes
        // the main screen.
        tapInDialog("99.0.0", string(R.string.update_app_now));
        Intent store = nextActivity();
        assertEquals("https://updates.invalid/app.apk", store.getDataString());
        assertTrue(again.isFinishing());
    }
}
