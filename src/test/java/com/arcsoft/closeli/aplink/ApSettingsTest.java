/*
 * Checks that the AP settings pages act on the current camera itself. apCamera puts one camera
 * into ApCameraManager, makes it ApDeviceHelper's current device and marks it online. The rotate
 * switch on settings page type 7 and the storage page then act on it, and the test polls the
 * camera's settings or the toasts. Each test uses its own MAC, so a camera left over from one test
 * does not affect another.
 */
package com.arcsoft.closeli.aplink;

import static com.h.a.p2p.SessionRouterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestBase;
import com.arcsoft.closeli.aplink.helper.ApDeviceHelper;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings of a camera reached on its own Wi-Fi (AP mode), asked of the camera itself. */
@RunWith(RobolectricTestRunner.class)
public class ApSettingsTest extends AppTestBase {

    /** The camera the AP list holds and the player made current. */
    static CameraInfoItem apCamera(String mac) {
        CameraInfoItem item = new CameraInfoItem();
        item.setMac(mac);
        item.setIp("ap-camera.local");
        item.setPort(8800);
        item.setName("AP cam");
        item.setSupport("rotate,sdcard");
        // Any earlier entry with this MAC, ignoring case, is removed first, so repeated calls keep
        // one entry per camera.
        ApCameraManager.getInstance().getCameras().removeIf(c -> mac.equalsIgnoreCase(c.getDeviceId()));
        ApCameraManager.getInstance().getCameras().add(item);
        // Sets the current device that the pages act on.
        ApDeviceHelper.setCurrentDevice(ApDeviceHelper.convertToDevice(item));
        CameraStandIn.get(mac).setOnline(true);
        return item;
    }

    /**
     * Returns the first descendant that is an instance of type, using AppTestBase's predicate
     * search; a null result casts to null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        return type.cast(find(v, type::isInstance));
    }

    @Test
    public void rotateSwitchSetsTheCamerasRotationOverXmppSettingsRequest() throws Exception {
        apCamera("A1B2C3D4E5F6");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(".fragmentType", 7).putExtra(".src", "A1B2C3D4E5F6");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        Switch rotate = find(page.findViewById(R.id.camera_setting_siv_rotate_canvas), Switch.class);
        // Each click flips the switch. The first makes the camera's sub23 setting hold value 180,
        // and the second sets it back to 0. Both are polled because the request is asynchronous.
        rotate.performClick();
        CameraStandIn camera = CameraStandIn.get("A1B2C3D4E5F6");
        assertTrue(waitUntil(() -> String.valueOf(camera.getSetting("sub23")).contains("\"value\":180")));
        rotate.performClick();
        assertTrue(waitUntil(() -> String.valueOf(camera.getSetting("sub23")).contains("\"value\":0")));
    }

    @Test
    public void storagePageShowsTheCardAndFormatsItOrSaysItFailed() throws Exception {
        apCamera("A1B2C3D4E5F7");
        APSettingSDCardActivity page = Robolectric.buildActivity(APSettingSDCardActivity.class).setup().get();
        TextView space = page.findViewById(R.id.sd_card_remaining_space_tv);
        // The remaining-space text shows GB once the card information has arrived.
        assertTrue(waitUntil(() -> space.getText().toString().contains("GB")));

        String done = page.getString(R.string.sdcard_status_operate_storage_format_success);
        format(page);
        assertTrue(waitUntil(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // Offline, the same format request fails and the page shows the failure toast.
        CameraStandIn.get("A1B2C3D4E5F7").setOnline(false);
        format(page);
        String failed = page.getString(R.string.sdcard_status_format_failed_et);
        assertTrue(waitUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Exactly two toasts: the success and then the failure.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    static void format(APSettingSDCardActivity page) {
        page.findViewById(R.id.format_memory_card_container_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the format through the dialog button that carries the got-it text.
        viewWithText(dialog.getWindow().getDecorView(), page.getString(R.string.setting_face_got_it)).performClick();
    }
}
