/*
 * Opens the multi-view grid from the main screen with four cameras in different states and reads
 * each cell's visible texts. cell() lays out the grid and finds a cell by its name label, and
 * shown() reads a label only while it is visible. Both are called inside waitFor, so each check
 * runs again until the asynchronous status, time and tip texts settle. The test first waits until
 * DeviceManager holds all four devices. Only then can the doorbell's sleep notification reach a
 * known Device before the grid opens.
 */
package com.arcsoft.closeli.dhmain2.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.h.a.session.NotificationHub;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DHXMultiPlayerActivityTest extends MainScreenTestBase {

    /**
     * Laying out at a fixed size binds the children first; the method returns null when no bound
     * cell has the name.
     */
    private static View cell(RecyclerView grid, String name) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (name.contentEquals(((TextView) c.findViewById(R.id.player_tv_name)).getText())) {
                return c;
            }
        }
        return null;
    }

    private static String shown(View cell, int id) {
        TextView t = cell.findViewById(id);
        // A hidden label counts as "", so leftover text in a hidden view does not match.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void multiViewButtonOpensLiveCellsWithStatusTimeViewerLimitAndDoorbellWakeUp() throws Exception {
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, "xxxxS_00000000mv01", "Deck");
        cloud.addDevice(USER, "xxxxS_00000000mv02", "Lobby");
        // Each addViewer call takes one place, so after MAX_VIEWERS calls Lobby has no free place
        // for the grid's stream.
        for (int i = 0; i < CameraStandIn.MAX_VIEWERS; i++) {
            CameraStandIn.get("xxxxS_00000000mv02").addViewer(); // the camera's limit is already reached
        }
        cloud.addDevice(USER, "xxxxS_00000000mv03", "Porch").online = false;
        cloud.addDevice(USER, "xxxxS_00000000mv04", "Bell").asleep = true;
        NewMainActivity main = openMain().get();
        // The dispatch below looks the doorbell up by id, so it must wait until the device list
        // holds all four cameras.
        waitFor(() -> DeviceManager.getInstance().getDevices().size() == 4);
        // the doorbell tells it went to sleep
        DeviceManager.getInstance().dispatch(NotificationHub.EventType.DoorbellSleepOn, null,
                Collections.singletonMap("deviceid", "xxxxS_00000000mv04"));
        Device bell = DeviceManager.getInstance().getDevice(null, "xxxxS_00000000mv04");
        waitFor(bell::isDormant);

        main.findViewById(R.id.iv_multi_player).performClick();
        Intent open = nextActivity();
        assertEquals(DHXMultiPlayerActivity.class.getName(), open.getComponent().getClassName());
        DHXMultiPlayerActivity multi = Robolectric.buildActivity(DHXMultiPlayerActivity.class, open).setup().get();
        RecyclerView grid = multi.findViewById(R.id.multi_player_list);

        waitFor(() -> shown(cell(grid, "Porch"), R.id.player_tv_message).equals("Offline"));
        // The time label only needs some hh:mm in it, because its exact text depends on the clock.
        waitFor(() -> shown(cell(grid, "Deck"), R.id.player_tv_time).matches(".*\\d\\d:\\d\\d.*"));
        waitFor(() -> shown(cell(grid, "Lobby"), R.id.tip_tv).equals("Too many people are watching this camera."));
        // Deck's stream is under the viewer limit, so its tip label stays hidden.
        assertEquals("", shown(cell(grid, "Deck"), R.id.tip_tv));
        // a shown sleeping doorbell is woken through the cloud, which hands its relay
        waitFor(() -> !cloud.getDevice("xxxxS_00000000mv04").asleep && bell.getRelayServerPort() == java.net.URI.create(cloud.getBaseUrl()).getPort());
        assertEquals("127.0.0.1", bell.getRelayServerHost());
        assertFalse(multi.isFinishing());
    }
}
