/*
 * Drives the in-app web screen end to end under Robolectric, with the test playing the page side.
 * A content screen shows the EULA button, and its click starts the web screen. The test then posts
 * bridge messages through Signed and checks either the script the app evaluates back or the
 * activity it starts. The web screen is built twice, once from the EULA intent and once from the
 * purchase intent the first page asks for. Each instance is checked through its own shadow, and
 * the close request is posted last so every earlier post reaches an open page.
 */
package com.arcsoft.closeli.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.arcsoft.closeli.AppTestBase;
import com.arcsoft.closeli.utils.UrlConfig;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.hybirdbridge.Signed;
import com.pixplus.aws.R;
import com.privarex.cljsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DHWebActivityTest extends AppTestBase {

    /**
     * Builds the envelope for in-page actions: message("toPurchase") gives
     * {"action":"message","params":{"activity":"toPurchase"}}. The value is spliced in without
     * escaping, so it must not contain a quote.
     */
    private static String message(String activity) {
        return "{\"action\":\"message\",\"params\":{\"activity\":\"" + activity + "\"}}";
    }

    /** About page -> EULA page; a page's purchase link opens the purchase page, which closes on success. */
    @Test
    public void eulaFromAboutAndPurchasePage() throws Exception {
        // The fragment type extra of 3 is what makes this screen show the button with the
        // about_eula id that the next line clicks.
        ContentActivity about = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra(".fragmentType", 3)).setup().get();
        about.findViewById(R.id.about_eula).performClick();
        // getNextStartedActivity removes the queued intent, so it is read once and reused both to
        // build the web screen and to check its extras.
        Intent eula = shadowOf(about).getNextStartedActivity();
        DHWebActivity page = Robolectric.buildActivity(DHWebActivity.class, eula).setup().get();
        BridgeWebView web = Signed.webView(page.getWindow().getDecorView());
        assertEquals(UrlConfig.eulaUrl, eula.getStringExtra("..url"));
        String title = eula.getStringExtra("..title");
        // The intent's title must be the text of some TextView in the web screen's view tree; the
        // title also serves as the failure message.
        assertTrue(title, AppTestBase.find(page.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && title.contentEquals(((android.widget.TextView) v).getText())) != null);

        // "c7" is the callback id: the reply script must carry it so the page can match the
        // answer, together with an appName field.
        Signed.post(web, message("getPageParams"), "c7");
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("c7") && Signed.lastJs(web).contains("appName"));

        // a page opens the app's own pages in another bridge screen, and no page elsewhere
        Signed.post(web, "{\"action\":\"openPage\",\"url\":\"https://elsewhere.example/\"}", "");
        // Nothing is started for an outside host.
        assertNull(shadowOf(page).getNextStartedActivity());
        Signed.post(web, "{\"action\":\"openPage\",\"url\":\"" + UrlConfig.helpFeedbackUrl + "\"}", "");
        assertEquals(UrlConfig.helpFeedbackUrl, shadowOf(page).getNextStartedActivity().getStringExtra("..url"));

        Signed.post(web, message("toPurchase"), "");
        Intent purchase = shadowOf(page).getNextStartedActivity();
        assertTrue(purchase.getBooleanExtra("..WebViewNeedPurchase", false));
        // A second web screen is built from the purchase intent to play the purchase page.
        DHWebActivity shop = Robolectric.buildActivity(DHWebActivity.class, purchase).setup().get();
        BridgeWebView shopWeb = Signed.webView(shop.getWindow().getDecorView());
        Signed.post(shopWeb, message("purchaseSuccess"), "");
        // On purchaseSuccess the purchase screen finishes with RESULT_OK, so the screen that
        // started it can see the result.
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

        Signed.post(web, "{\"action\":\"closePage\"}", "");
        assertTrue(page.isFinishing());
    }
}
