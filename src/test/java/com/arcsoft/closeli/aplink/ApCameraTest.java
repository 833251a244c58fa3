/*
 * Drives the AP-mode camera flow end to end under Robolectric. The tools screen opens the AP list
 * (content type 6), and the list's add button opens the link page, whose web view is fed bridge
 * messages. A completed link leaves the camera in ApCameraManager and starts the player. Before
 * each test the camera list and the camera's settings are emptied, the MAC is put in a system
 * property, and the phone's Wi-Fi reports the camera's SSID; the property is removed after the
 * test. The settings and password tests build their state through openApList, addCamera and
 * addAndPlay, which must run in that order: list, then add, then play.
 */
package com.arcsoft.closeli.aplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.AppTestBase;
import com.arcsoft.closeli.aplink.helper.ApDeviceHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** AP-mode cameras from the tools screen: add, list and play, settings, password. */
@RunWith(RobolectricTestRunner.class)
public class ApCameraTest extends AppTestBase {
    /**
     * The MAC serves as the deviceId sent in setDeviceName and as the .src extra that the player
     * and settings pages receive.
     */
    static final String MAC = "A0B1C2D3E4F5";
    /**
     * The phone's Wi-Fi reports this SSID, and the link page sends it as the ssid; the kept camera
     * stores it as its source id, which the first test asserts.
     */
    static final String SSID = "Privarex_A0B1";
    /**
     * Success marker searched for in the script the page last ran. The bridge answer is JSON
     * carried inside a JavaScript string, so its quotes appear backslash-escaped, giving
     * \"code\":\"0\".
     */
    static final String OK = "\\\"code\\\":\\\"0\\\"";

    @Before
    public void phoneOnCameraWifi() {
        // The manager is a singleton shared by all tests, so without this a camera added earlier
        // would break the size-of-1 checks.
        ApCameraManager.getInstance().getCameras().clear();
        CameraStandIn.get(MAC).getSettings().clear();
        // System properties are JVM-wide, which is why leaveWifi removes this one after every
        // test.
        System.setProperty("clsdk.ap.mac", MAC);
        // The shadow WifiManager returns this info from getConnectionInfo, so the app sees the
        // phone joined to the camera's network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void leaveWifi() {
        System.clearProperty("clsdk.ap.mac");
    }

    /**
     * Wraps a bridge call; data is pasted in raw, unquoted. For example, message("searchWifi",
     * "{}") yields {"action":"message","params":{"activity":"searchWifi","data":{}}}.
     */
    private static String message(String activity, String data) {
        return "{\"action\":\"message\",\"params\":{\"activity\":\"" + activity + "\",\"data\":" + data + "}}";
    }

    /**
     * Polls until the last script run in the web view mentions the quoted callback id, then
     * returns that script. Callers may read it twice, because nothing else runs in between.
     */
    private static String answer(BridgeWebView web, String callbackId) throws Exception {
        waitFor(() -> Signed.lastJs(web).contains("\"" + callbackId + "\""));
        return Signed.lastJs(web);
    }

    /** Tools -> AP cameras (ContentActivity 6). */
    static ContentActivity openApList() {
        // setup() runs create, start and resume, so the views exist before the click.
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.tv_ap_camera_list).performClick();
        // getNextStartedActivity consumes the intent; a second call would not return it again.
        Intent list = shadowOf(tools).getNextStartedActivity();
        assertEquals(6, list.getIntExtra(".fragmentType", -1));
        return Robolectric.buildActivity(ContentActivity.class, list).setup().get();
    }

    /** The list's add button opens the AP link page, which adds the camera with this password. */
    static APConnectActivity addCamera(ContentActivity list, String password) throws Exception {
        list.findViewById(R.id.iv_add_device).performClick();
        // The link page is built from the intent the add button started, so it gets whatever
        // extras the list passed.
        APConnectActivity page = Robolectric.buildActivity(APConnectActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        BridgeWebView web = Signed.webView(page.getWindow().getDecorView());
        assertEquals("file:///android_asset/aplink/apLinkAdd.html", shadowOf(web).getLastLoadedUrl());

        // The search has to come first: a page that skips it answers setAPAccountAndPassword with
        // code -1, as the end of the first test shows.
        Signed.post(web, message("searchWifi", "{}"), "s1");
        assertTrue(answer(web, "s1"), answer(web, "s1").contains(OK));
        Signed.post(web, message("setAPAccountAndPassword",
                "{\"account\":\"admin\",\"password\":\"" + password + "\",\"ssid\":\"" + SSID + "\"}"), "s2");
        // A refused password, such as a wrong one once the camera has its password, ends the flow
        // here. No name is set, no completion is sent, and no player is started.
        if (answer(web, "s2").contains(OK)) {
            Signed.post(web, message("setDeviceName", "{\"deviceName\":\"Yard\",\"deviceId\":\"" + MAC + "\"}"), "s3");
            assertTrue(answer(web, "s3").contains(OK));
            // The empty callback id means no answer is awaited; the completion makes the page
            // start the player and finish.
            Signed.post(web, message("apLinkCompleted", "{}"), "");
        }
        return page;
    }

    /** Adds the camera and opens the player, as the AP link page does at its end. */
    static DHRefactorPlayerActivity addAndPlay() throws Exception {
        APConnectActivity page = addCamera(openApList(), "pass1234");
        // Reads the player intent that the completion left on the link page.
        return Robolectric.buildActivity(DHRefactorPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a ContentActivity page of the given type for the MAC directly, without tapping through
     * the screens; the tests use 7 for settings.
     */
    static ContentActivity openContent(Context from, int type) {
        return Robolectric.buildActivity(ContentActivity.class, new Intent(from, ContentActivity.class)
                .putExtra(".fragmentType", type).putExtra(".src", MAC)).setup().get();
    }

    static void press(Dialog dialog, int label) {
        assertTrue("no button " + dialog.getContext().getString(label), tryPress(dialog, label));
    }

    /**
     * Returns false for a null or hidden dialog, so it can be polled inside waitFor until the
     * dialog shows. It clicks the first Button whose text equals the resolved label string.
     */
    static boolean tryPress(Dialog dialog, int label) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View button = AppTestBase.find(dialog.getWindow().getDecorView(), v -> v instanceof Button
                && ((Button) v).getText().toString().equals(dialog.getContext().getString(label)));
        if (button != null) {
            button.performClick();
        }
        return button != null;
    }

    @Test
    public void addCameraInApModeKeepsItAndOpensPlayer() throws Exception {
        APConnectActivity page = addCamera(openApList(), "pass1234");
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(DHRefactorPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MAC, player.getStringExtra(".src"));
        // Only checks that the key extra is present, not its value.
        assertNotNull(player.getStringExtra(".AP_KEY3"));
        assertTrue(page.isFinishing());
        // the player plays the new camera at once instead of closing
        assertFalse(Robolectric.buildActivity(DHRefactorPlayerActivity.class, player).setup().get().isFinishing());
        // kept in the cache database: the list reads it back
        assertEquals(1, ApCameraManager.getInstance().getCameras().size());
        // The stored fields map as follows: the name comes from setDeviceName, the source id is
        // the SSID, and the description holds the password.
        CameraInfoItem kept = ApCameraManager.getInstance().findCamera(MAC);
        assertEquals("Yard", kept.getName());
        assertEquals(SSID, kept.getSrcId());
        assertEquals("pass1234", kept.getDescription());

        // the camera now has a password: a wrong one is refused and nothing opens
        APConnectActivity again = addCamera(openApList(), "wrong999");
        // Null because the s2 answer lacked code 0, so addCamera returned before the completion.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("pass1234", ApCameraManager.getInstance().findCamera(MAC).getDescription());

        // a page that skips the search is answered with a failure, not left waiting
        APConnectActivity fresh = Robolectric.buildActivity(APConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), APConnectActivity.class)).setup().get();
        BridgeWebView web = Signed.webView(fresh.getWindow().getDecorView());
        Signed.post(web, message("setAPAccountAndPassword", "{\"account\":\"a\",\"password\":\"b\",\"ssid\":\"c\"}"), "s9");
        // The failure comes back as an escaped code of -1 for the same callback id.
        assertTrue(answer(web, "s9"), answer(web, "s9").contains("\\\"code\\\":\\\"-1\\\""));
    }

    @Test
    public void keptCameraListedAndPlayedDirectly() throws Exception {
        addCamera(openApList(), "pass1234");
        // A second list page reads the camera back from the manager.
        ContentActivity list = openApList();
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        // The empty-state layout is hidden once the adapter has a row.
        assertEquals(View.GONE, list.findViewById(R.id.layEmpty).getVisibility());
        // Clicks row 0 with a freshly built row view and id 0.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // The player is started asynchronously, so peek, which does not consume the intent, is
        // polled before the intent is taken.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(MAC, player.getStringExtra(".src"));
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, player).setup().get();
        assertTrue(!live.isFinishing());
        // Playing from the list makes this camera ApDeviceHelper's current device, in AP mode.
        assertEquals(MAC, ApDeviceHelper.getCurrentDevice().getSrcId());
        assertTrue(ApDeviceHelper.getCurrentDevice().isApMode());

        // the camera does not answer: the fail dialog offers adding it again
        CameraStandIn.get(MAC).setOnline(false);
        // The finally block brings the camera back online, so later tests that fetch it by MAC
        // find it reachable.
        try {
            listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
            // Keeps trying until the fail dialog exists and its re-add button could be pressed.
            waitFor(() -> tryPress(ShadowDialog.getLatestDialog(), R.string.ap_readd));
            assertEquals(APConnectActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        } finally {
            CameraStandIn.get(MAC).setOnline(true);
        }
    }

    /** The player's settings (ContentActivity 7): rename, the storage row, delete. */
    @Test
    public void apSettingsRenameAndDelete() throws Exception {
        DHRefactorPlayerActivity live = addAndPlay();
        ContentActivity settings = openContent(live, 7);
        settings.findViewById(R.id.camera_setting_siv_name).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        // Hands the name editor's result back with the new name in ".devicename"; the manager is
        // updated by the time the result returns.
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(".devicename", "Gate"));
        assertEquals("Gate", ApCameraManager.getInstance().findCamera(MAC).getName());

        settings.findViewById(R.id.camera_setting_siv_sdcard).performClick();
        APSettingSDCardActivity sd = Robolectric.buildActivity(APSettingSDCardActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, sd.findViewById(R.id.ap_setting_sdcard_layout_ll).getVisibility());

        settings.findViewById(R.id.btnDelete).performClick();
        // Deleting needs the confirm dialog's OK button; afterwards the camera is gone from the
        // manager and the settings page finishes.
        press(ShadowDialog.getLatestDialog(), R.string.common_btn_ok);
        assertNull(ApCameraManager.getInstance().findCamera(MAC));
        assertEquals(0, ApCameraManager.getInstance().getCameras().size());
        assertTrue(settings.isFinishing());
    }

    /** The settings' password row (ContentActivity 8): input checks, then the camera takes the new one. */
    @Test
    public void apPasswordChangeChecksInputs() throws Exception {
        DHRefactorPlayerActivity live = addAndPlay();
        ContentActivity settings = openContent(live, 7);
        settings.findViewById(R.id.camera_setting_siv_pwd).performClick();
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText old = page.findViewById(R.id.device_name_edit_etwbl_new_name);
        EditText fresh = page.findViewById(R.id.device_name_edit_etwbl_new_name1);
        EditText confirm = page.findViewById(R.id.device_name_edit_etwbl_new_name2);
        View modify = page.findViewById(R.id.btnModify);

        // The old password is the one set by addAndPlay.
        old.setText("pass1234");
        // A 5-character and a 12-character password are both refused with a dialog; the
        // 8-character "newpass1" is later accepted.
        for (String wrongLength : new String[]{"abc12", "abcdefg12345"}) {
            fresh.setText(wrongLength);
            confirm.setText(wrongLength);
            modify.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissing lets the next round's isShowing check prove that a new dialog appeared.
            ShadowDialog.getLatestDialog().dismiss();
        }
        fresh.setText("newpass1");
        confirm.setText("newpass2");
        modify.performClick();
        // A mismatch between the new and confirm fields is reported by a toast rather than a
        // dialog.
        assertEquals(page.getString(R.string.change_pw_not_match_et), ShadowToast.getTextOfLatestToast());

        confirm.setText("newpass1");
        modify.performClick();
        // The change completes asynchronously; the page finishes once it is done.
        waitFor(page::isFinishing);
        // Both the camera's ap_password setting and the stored description now hold the new
        // password.
        assertEquals("newpass1", CameraStandIn.get(MAC).getSetting("ap_password"));
        assertEquals("newpass1", ApCameraManager.getInstance().findCamera(MAC).getDescription());
    }
}
