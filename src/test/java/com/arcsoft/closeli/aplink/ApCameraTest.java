package com.arcsoft.closeli.aplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.arcsoft.closeli.AppTestBase;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.hybirdbridge.Signed;
import com.link.core.device.CameraStandIn;
import com.pixplus.aws.R;
import com.privarex.cljsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ApCameraTest extends AppTestBase {
    static final String MAC = "A0B1C2D3E4F5";
    static final String SSID = "Privarex_A0B1";

    @Before
    public void phoneOnCameraWifi() {
        ApCameraManager.getInstance().getCameras().clear();
        System.setProperty("clsdk.ap.mac", MAC);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void leaveWifi() {
        System.clearProperty("clsdk.ap.mac");
    }

    private static String message(String activity, String data) {
        return "{\"action\":\"message\",\"params\":{\"activity\":\"" + activity + "\",\"data\":" + data + "}}";
    }

    private static String answer(BridgeWebView web, String callbackId) throws Exception {
        Signed.waitFor(() -> Signed.lastJs(web).contains("\"" + callbackId + "\""));
        return Signed.lastJs(web);
    }

    /** Tools -> AP cameras (ContentActivity 6); its add button opens the AP link page. */
    static ContentActivity openApList() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.tv_ap_camera_list).performClick();
        Intent list = shadowOf(tools).getNextStartedActivity();
        assertEquals(6, list.getIntExtra(".fragmentType", -1));
        return Robolectric.buildActivity(ContentActivity.class, list).setup().get();
    }

    /** Adds the camera through the AP link page; returns the page after apLinkCompleted. */
    static APConnectActivity addCamera(ContentActivity list, String password) throws Exception {
        list.findViewById(R.id.iv_add_device).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        APConnectActivity page = Robolectric.buildActivity(APConnectActivity.class, add).setup().get();
        BridgeWebView web = Signed.webView(page.getWindow().getDecorView());
        assertEquals("file:///android_asset/aplink/apLinkAdd.html", shadowOf(web).getLastLoadedUrl());

        Signed.post(web, message("searchWifi", "{}"), "s1");
        assertTrue(answer(web, "s1"), answer(web, "s1").contains("\\\"code\\\":\\\"0\\\""));
        Signed.post(web, message("setAPAccountAndPassword",
                "{\"account\":\"admin\",\"password\":\"" + password + "\",\"ssid\":\"" + SSID + "\"}"), "s2");
        String verified = answer(web, "s2");
        if (verified.contains("\\\"code\\\":\\\"0\\\"")) {
            Signed.post(web, message("setDeviceName", "{\"deviceName\":\"Yard\",\"deviceId\":\"" + MAC + "\"}"), "s3");
            assertTrue(answer(web, "s3").contains("\\\"code\\\":\\\"0\\\""));
            Signed.post(web, message("apLinkCompleted", "{}"), "");
        }
        return page;
    }

    @Test
    public void addCameraInApModeKeepsItAndOpensPlayer() throws Exception {
        APConnectActivity page = addCamera(openApList(), "pass1234");
        CameraInfoItem kept = null;
        for (CameraInfoItem camera : ApCameraManager.getInstance().getCameras()) {
            kept = camera;
        }
        assertEquals(kept, ApCameraManager.getInstance().findCamera(MAC));
        CameraInfoItem unused = ApCameraManager.getInstance().findCamera(MAC);
        assertEquals("Yard", kept.getName());
        assertEquals(SSID, kept.getSrcId());
        assertEquals("pass1234", kept.getDescription());
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MAC, player.getStringExtra(".src"));
        assertNotNull(player.getStringExtra(".AP_KEY3"));
        assertTrue(page.isFinishing());

        // a wrong password on a camera that has one: refused, nothing opens
        APConnectActivity again = addCamera(openApList(), "wrong999");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("pass1234", ApCameraManager.getInstance().findCamera(MAC).getDescription());
    }

    @Test
    public void keptCameraListedAndPlayedDirectly() throws Exception {
        addCamera(openApList(), "pass1234");
        ContentActivity list = openApList();
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.layEmpty).getVisibility());
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Signed.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MAC, player.getStringExtra(".src"));
    }
}
