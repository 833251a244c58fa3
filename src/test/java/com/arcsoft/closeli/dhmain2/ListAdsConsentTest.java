/*
 * Tests of what the device list shows around the cameras: ads served by the cloud, the
 * privacy-policy dialog, and the cloud trial or purchase button. The @Before method clears the
 * cloud and the AdvertManager's ad data and seeds USER with two cameras. Each test sets the
 * GeneralInfo consent flag itself through agreed. Ads are looked for as a popup dialog, as a
 * marquee in the top view and as a banner in the list's first row.
 */
package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.purchase.FreePurchaseAcivity;
import com.arcsoft.closeli.purchase.TrialAllowChecker;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.UrlConfig;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ad placements of the device list, the privacy-policy consent and the cloud trial or purchase. */
@RunWith(RobolectricTestRunner.class)
public class ListAdsConsentTest extends MainScreenTestBase {
    private static final String CAM1 = "xxxxS_00000000ab01";
    private static final String CAM2 = "xxxxS_00000000ab02";

    @Before
    public void seed() {
        CloudStateAccess.clear(cloud);
        // The ad data is dropped so one test's ads cannot appear in the next, since the manager is
        // reached through getInstance.
        AdvertManager.getInstance().setAdvertData(null);
        cloud.addAccount(USER, "secret1");
        cloud.addDevice(USER, CAM1, "Door");
        cloud.addDevice(USER, CAM2, "Yard");
    }

    /**
     * Writes the consent flag the main screen reads; with false, the policy dialog appears, as the
     * privacy tests below check.
     */
    private static void agreed(boolean yes) {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", yes).commit();
    }

    /**
     * Returns the first dialog that is still showing and contains the ad image view, or null;
     * dialogs that were shown earlier and closed are skipped by the isShowing check.
     */
    private static Dialog popupAd() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_ads) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Looks up the Door row first, then looks for the banner view inside the list's first child;
     * null means that child carries no banner.
     */
    private static View banner(NewMainActivity main) throws Exception {
        row(main, "Door");
        RecyclerView list = main.findViewById(R.id.main_dslv_camera_list);
        return list.getChildAt(0).findViewById(R.id.iv_camera_list_banner);
    }

    @Test
    public void popupMarqueeAndBannerAdsComeFromTheCloud() throws Exception {
        agreed(true);
        // The ad image is served from the cloud's own base URL.
        String img = cloud.getBaseUrl() + "/ad.png";
        // Three ads, each with its own position code; only the marquee ad has text, which the test
        // looks for later.
        cloud.addAd("26", "Popup", img, "https://shop.invalid/popup", "", 1);
        cloud.addAd("15", "Marquee", img, "https://shop.invalid/marquee", "Big sale today", 1);
        cloud.addAd("28", "Banner", img, "https://shop.invalid/banner", "", 1);
        // the ads are fetched when the user logs in on the login page
        DeviceManager.getInstance().clear();
        forgetLastTap();
        NewMainActivity main = opened(SignIn.toMain(cloud, USER, "secret1")).get();
        waitFor(() -> popupAd() != null);
        // More than one popup may be stacked, so each one is closed in turn until none is showing.
        while (popupAd() != null) {
            popupAd().findViewById(R.id.iv_close).performClick();
            idle();
        }

        View marquee = main.findViewById(R.id.dh_top);
        waitFor(() -> marquee.getVisibility() == View.VISIBLE && viewWithText(marquee, "Big sale today") != null);
        viewWithText(marquee, "Big sale today").performClick();
        // Tapping the marquee text starts a page whose ..url extra is the marquee ad's link.
        assertEquals("https://shop.invalid/marquee", nextActivity().getStringExtra("..url"));
        // Tapping the × text hides the whole top view at once.
        viewWithText(marquee, "×").performClick();
        assertEquals(View.GONE, marquee.getVisibility());

        // The banner appears in the list's first row once the ads have loaded.
        waitFor(() -> banner(main) != null);
    }

    @Test
    public void noAdsInTheCloudShowNone() throws Exception {
        agreed(true);
        NewMainActivity main = openMain().get();
        row(main, "Door");
        // With no ads in the cloud, none of the three placements appears.
        assertNull(popupAd());
        assertEquals(View.GONE, main.findViewById(R.id.dh_top).getVisibility());
        assertNull(banner(main));
    }

    @Test
    public void privacyPolicyAgreeGoesOnAndIsAskedOnlyOnce() throws Exception {
        agreed(false);
        openMain();
        // Taps the agree button in the dialog found by its disagree text.
        tapInDialog(string(R.string.privacy_policy_disagree), string(R.string.privacy_policy_agree));
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").getBoolean("SHOW_PRIVACY_POLICY", false));
        // Now that the flag is stored, reopening the main screen must not raise the policy dialog
        // again.
        openMain();
        assertNull(dialogShowing(string(R.string.privacy_policy_disagree)));
    }

    @Test
    public void privacyPolicyDisagreeEndsTheApp() throws Exception {
        agreed(false);
        openMain();
        waitFor(() -> dialogShowing(string(R.string.privacy_policy_disagree)) != null);
        // The disagree button is found by its text inside the dialog's window.
        View disagree = viewWithText(dialogShowing(string(R.string.privacy_policy_disagree)).getWindow().getDecorView(),
                string(R.string.privacy_policy_disagree));
        SecurityManager before = System.getSecurityManager();
        // A one-element array lets the anonymous class write the exit status; -1 means exit was
        // never called.
        int[] status = {-1};
        // The temporary SecurityManager allows every permission, but checkExit records the status
        // and throws, so System.exit does not stop the JVM. The previous manager is put back in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            disagree.performClick();
        } catch (SecurityException expected) {
            // the app asked the process to end
        } finally {
            System.setSecurityManager(before);
        }
        // The app must ask to exit with status 0 and must leave the consent flag false.
        assertEquals(0, status[0]);
        assertFalse(PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").getBoolean("SHOW_PRIVACY_POLICY", false));
    }

    @Test
    public void cloudButtonOpensTheTrialWhereAllowedElseThePurchasePage() throws Exception {
        agreed(true);
        // Only CAM1 (Door) may start a trial, with the label 7 days.
        CloudStateAccess.setTrialAllowed(cloud, CAM1, true, "7 days");
        NewMainActivity main = openMain().get();
        // Door's cloud button shows the trial text, while Yard keeps the plain cloud label.
        waitFor(() -> string(R.string.camera_list_cloud_trial).contentEquals(
                ((TextView) row(main, "Door").findViewById(R.id.camera_item_tv_cloud)).getText()));
        assertEquals(string(R.string.camera_list_cloud), ((TextView) row(main, "Yard").findViewById(R.id.camera_item_tv_cloud)).getText().toString());

        row(main, "Door").findViewById(R.id.camera_item_tv_cloud).performClick();
        Intent trial = nextActivity();
        // The trial button opens the fixed trial service URL.
        assertEquals(UrlConfig.TRIAL_SERVICE_URL, trial.getStringExtra("..url"));
        row(main, "Yard").findViewById(R.id.camera_item_tv_cloud).performClick();
        Intent purchase = nextActivity();
        assertFalse(UrlConfig.TRIAL_SERVICE_URL.equals(purchase.getStringExtra("..url")));
        // The purchase page's post data names the camera.
        assertTrue(purchase.getStringExtra("..WebViewPostData").contains(CAM2));

        // a camera just added: its free trial page opens only where the cloud allows one
        new TrialAllowChecker().checkTrial(CAM2);
        new TrialAllowChecker().checkTrial(CAM1);
        // Polls until some activity starts, and asserts on it as soon as one appears.
        waitFor(() -> {
            Intent next = nextActivity();
            if (next != null) {
                assertEquals(FreePurchaseAcivity.class.getName(), next.getComponent().getClassName());
                // The post data is URL-encoded, so it is decoded before the test looks for 7 days.
                assertTrue(java.net.URLDecoder.decode(next.getStringExtra("..WebViewPostData"), "UTF-8").contains("7 days"));
                assertEquals(CAM1, next.getStringExtra(".src"));
            }
            return next != null;
        });
    }
}
