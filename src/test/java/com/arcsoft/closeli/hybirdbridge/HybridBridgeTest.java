package com.arcsoft.closeli.hybirdbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.utils.UrlConfig;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.privarex.cljsbridge.BridgeWebView;
import com.v2.clhttpclient.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest extends CloudTestBase {

    /**
     * The intent carries the current session's token, so Signed.in must run before this; returns
     * the bridge view found in the screen's view tree.
     */
    private BridgeWebView openDevicePage(String deviceId) {
        HyBirdActivity page = Robolectric.buildActivity(HyBirdActivity.class, WebActivityIntents.createHybridIntent(
                RuntimeEnvironment.getApplication(), deviceId, AppContext.getInstance().getToken())).setup().get();
        return Signed.webView(page.getWindow().getDecorView());
    }

    /** The device list's settings page: a page call reaches its handler, the cloud, and the answer the page. */
    @Test
    public void pageRenameReachesCloudAndAnswersPage() throws Exception {
        cloud.addAccount("bridge@x.com", "secret1");
        cloud.addDevice("bridge@x.com", "xxxxS_b1", "Garage");
        Signed.in(cloud, "bridge@x.com");
        BridgeWebView web = openDevicePage("xxxxS_b1");

        Signed.post(web, "{\"method\":\"renameDevice\",\"data\":{\"value\":\"Porch\"}}", "");
        // The rename goes through the cloud asynchronously, so the test waits until the reply
        // script names the method before it reads the cloud's device.
        waitFor(() -> Signed.lastJs(web).contains("renameDevice"));
        assertEquals(Signed.lastJs(web), "Porch", cloud.getDevice("xxxxS_b1").name);
        // The result object sits inside a JSON-escaped string in the script, hence the escaped
        // quotes; a code of "0" means success.
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("\\\"code\\\":\\\"0\\\""));

        // the page opens the app's own pages on a bridge screen, and no page elsewhere
        Signed.post(web, "{\"method\":\"openPage\",\"data\":{\"url\":\"https://elsewhere.example/\"}}", "");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Signed.post(web, "{\"method\":\"openPage\",\"data\":{\"url\":\"" + UrlConfig.helpFeedbackUrl + "\"}}", "");
        assertEquals(UrlConfig.helpFeedbackUrl, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("..url"));

        // No callback id is given, so the reply is found by the method name, which must appear in
        // the evaluated script together with appName.
        Signed.post(web, "{\"method\":\"getPageParams\"}", "");
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("getPageParams") && Signed.lastJs(web).contains("appName"));
    }
}
