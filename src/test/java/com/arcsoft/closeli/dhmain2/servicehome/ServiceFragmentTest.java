/*
 * Checks the service tab's web page. It checks the first load by POST, a JavaScript call asking
 * for an update when the tab is shown, and a second POST once the network drops and returns.
 * PostingWebView records every postUrl in a static list, so the assertions compare the full
 * sequence of loaded URLs. network() sets Robolectric's active network info and sends the
 * connectivity broadcast, then drains the main looper so receivers run at once. The tab waits for
 * onPageFinished before it reacts to a reconnect, so the test calls it by hand.
 */
package com.arcsoft.closeli.dhmain2.servicehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.utils.UrlConfig;
import com.pixplus.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceFragmentTest.PostingWebView.class)
public class ServiceFragmentTest extends MainScreenTestBase {

    /** Robolectric's WebView keeps no record of POSTed pages: this one does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The list is static and never cleared, so it holds every POST made in the test JVM in
         * call order.
         */
        static final List<String> posted = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted.add(url);
        }
    }

    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the final State argument changes; the DetailedState stays CONNECTED in both cases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceTabLoadsItsPageAsksForAnUpdateWhenShownAndReloadsWhenTheNetworkReturns() throws Exception {
        NewMainActivity main = openMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // The service page's root view is its WebView, found through FragmentPagerAdapter's
        // switcher tag for position 2.
        WebView page = (WebView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        ShadowWebView web = shadowOf(page);
        assertEquals(Arrays.asList(UrlConfig.SERVICE_URL), PostingWebView.posted);
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("needUpdateService"));

        // ShadowWebView loads nothing, so the page-finished callback is called here to set the
        // state that a reconnect checks.
        web.getWebViewClient().onPageFinished(page, UrlConfig.SERVICE_URL);
        // Going offline and then online gives one reconnect; the reload it starts is delayed, and
        // idleFor(1100 ms) lets it run.
        network(false);
        network(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Arrays.asList(UrlConfig.SERVICE_URL, UrlConfig.SERVICE_URL), PostingWebView.posted);
    }
}
