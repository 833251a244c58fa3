/*
 * Covers the camera pictures of the main list and the clip-storage task. In the first test two
 * cameras advertise profile/general/p2pthumb: Yard is online and Shed is offline with a picture
 * URL on a local HTTP server. Pulling the list down starts the fetches, and a local broadcast
 * receiver records each result under "id/type". The test then waits for Yard's relay success,
 * Shed's relay failure and Shed's direct fetch, and checks the thumbnail cache for both. The
 * second test runs TimelineShareFileTask against a plan and a 30-second clip, then against an
 * unknown camera.
 */
package com.arcsoft.closeli.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.dhmain2.CameraListFragment;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.h.a.p2p.HolePunchManager;
import com.h.a.p2p.SessionRouterTest;
import com.link.core.device.CameraStandIn;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.cloud.standin.CloudState;

import com.sun.net.httpserver.HttpServer;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Camera pictures of the main list, fetched from the cameras, and the clip storage of one. */
@RunWith(RobolectricTestRunner.class)
public class GetDevicePreviewFromCloudTaskTest extends MainScreenTestBase {
    static final String YARD = "camrS_00aa11bb2310";
    static final String SHED = "camrS_00aa11bb2311";

    @Test
    public void mainListCachesEachPictureThroughTheRelayElseTheCamerasPublishedOne() throws Exception {
        // The account is added only when missing, because the cloud state may already hold it.
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        // the picture the camera publishes, for the direct fetch when the relay fails
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG, enough to decode as a real picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the picture URL is then built from the port
        // actually bound.
        HttpServer published = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        published.createContext("/shed.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        published.start();
        for (String id : new String[]{YARD, SHED}) {
            CloudState.Device d = cloud.addDevice(USER, id, id.equals(YARD) ? "Yard" : "Shed");
            d.supports.put("profile/general/p2pthumb", "1");
            // Clearing the cache makes any picture found later come from this run.
            ThumbnailCache.getInstance().remove(id);
        }
        cloud.getDevice(SHED).thumbnailUrl = "http://127.0.0.1:" + published.getAddress().getPort() + "/shed.png";
        CameraStandIn.get(YARD).setOnline(true);
        // Shed is offline, so its relay fetch fails and the direct fetch of thumbnailUrl has to
        // serve it.
        CameraStandIn.get(SHED).setOnline(false);
        // Concurrent map, since the test polls it while the receiver writes results.
        final Map<String, Boolean> results = new ConcurrentHashMap<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The key is the source id plus the fetch type, for example
                // camrS_00aa11bb2311/Relay; the value is the reported operation result.
                results.put(intent.getStringExtra(".src") + "/" + intent.getStringExtra(".GetDevicePreviewType"),
                        intent.getBooleanExtra(".OperationResult", false));
            }
        }, new IntentFilter(".GetDevicePreview"));

        ActivityController<NewMainActivity> main = openMain();
        // the user pulls the list down: the rows shown start their fetches
        ((CameraListFragment) main.get().getSupportFragmentManager().getFragments().get(0)).onRefresh();
        assertTrue(SessionRouterTest.waitUntil(() -> results.containsKey(YARD + "/Relay") && results.containsKey(SHED + "/Relay")));
        assertTrue(results.get(YARD + "/Relay"));
        assertNotNull(ThumbnailCache.getInstance().get(YARD));
        // an old-P2P camera is punched to after its picture
        assertTrue(SessionRouterTest.waitUntil(() -> HolePunchManager.getInstance().isPeerOnline(YARD)));
        // the camera that does not answer through the relay: its published picture is fetched
        assertFalse(results.get(SHED + "/Relay"));
        assertTrue(SessionRouterTest.waitUntil(() -> results.containsKey(SHED + "/P2P")));
        assertTrue(results.get(SHED + "/P2P"));
        assertNotNull(ThumbnailCache.getInstance().get(SHED));
        // Stops the server and tears the activity down, so neither outlives this test.
        published.stop(0);
        main.pause().stop().destroy();
    }

    @Test
    public void timelineShareTaskReportsTheCamerasClipStorage() throws Exception {
        SessionRouterTest.login("clips@example.com");
        CloudState.Device d = cloud.addDevice("clips@example.com", "camrS_00aa11bb2312", "Porch");
        // The plan allows 3600 of storage time, the value later read back as getMaxStorageTime.
        CloudStateAccess.setCloudPlan(cloud, d.deviceId, 7, "7 days", 7, 3600);
        // The clip runs from 1000000 to 1030000 ms, which is 30000 ms, so the used storage time is
        // 30.
        cloud.addClip(d.deviceId, 1000000L, 1030000L);
        // A one-element array holds the result, because the lambda can only capture an effectively
        // final variable.
        final ClipStorageResult[] got = {null};
        new TimelineShareFileTask(d.deviceId, (task, result) -> got[0] = result).execute();
        assertTrue(SessionRouterTest.waitUntil(() -> got[0] != null));
        assertEquals(0, got[0].getCode());
        assertEquals(3600, got[0].getMaxStorageTime());
        assertEquals(30, got[0].getUsedStorageTime());

        // a camera of nobody's is refused, and the task still answers
        got[0] = null;
        new TimelineShareFileTask("camrS_00aa11bb2399", (task, result) -> got[0] = result).execute();
        assertTrue(SessionRouterTest.waitUntil(() -> got[0] != null));
        // A camera that belongs to no account gets code 404, and the callback still fires.
        assertEquals(404, got[0].getCode());
    }
}
