/*
 * Drives the Messages page in two editions, chosen by the TAB_AI entry of the edition config.
 * seed() puts an account, devices, cloud plans and recent events into the shared cloud. rows()
 * lays out a list and reads back the event-type labels. tabAi() edits the loaded config map by
 * reflection, and the first test restores it to "1" in a finally block. The second test relies on
 * that, because it expects the AI tab with its event card. Both tests share the cloud and its USER
 * account, so devices left by the first test are handed to another owner in the second.
 */
package com.arcsoft.closeli.dhmain2.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.utils.RawConfigReader;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends MainScreenTestBase {

    /** The edition's TAB_AI switch as res/raw/key would set it. */
    @SuppressWarnings("unchecked")
    private static void tabAi(String value) throws Exception {
        // Calling this first fills the sections map, so the "config" section that the put below
        // reaches already exists.
        AppConfig.edition.isTabAiEnabled(); // reads res/raw/key once
        // The reflection chain is edition, then its configStore (a RawConfigReader), then its
        // private sections map, keyed by section and then by entry name.
        Field store = AppConfig.edition.getClass().getDeclaredField("configStore");
        store.setAccessible(true);
        Field sections = RawConfigReader.class.getDeclaredField("sections");
        sections.setAccessible(true);
        ((Map<String, Map<String, String>>) sections.get(store.get(AppConfig.edition))).get("config").put("TAB_AI", value);
    }

    /**
     * A fresh RecyclerView has no children until it is measured and laid out; a fixed 1080x1920
     * frame makes it bind the rows that fit.
     */
    private static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Each bound row adds its tv_event_type text plus ';'. An empty list gives "", and rows
        // below 1920 px are not counted.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_event_type)).getText()).append(';');
        }
        return out.toString();
    }

    private static void seed(String id, String name, int... types) {
        // The account is added only when missing, so several seed calls in one test share it.
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        cloud.addDevice(USER, id, name);
        CloudStateAccess.setCloudPlan(cloud, id, 1, "7 days", 7, 36_000); // without a plan a device has no timeline
        long now = System.currentTimeMillis();
        // Events are 10 s apart and 5 s long: for types 1, 2 they start 60 s and 50 s ago. In the
        // assertions the later event (i = 1) is listed first.
        for (int i = 0; i < types.length; i++) {
            cloud.addEvent(id, types[i], now - 60_000 + i * 10_000, now - 55_000 + i * 10_000);
        }
    }

    @Test
    public void messagesTabOfTheNonAiEditionListsTodaysEventsPerDeviceAndPlaysThemBack() throws Exception {
        seed("xxxxS_00000000ms01", "Door", 1, 2);
        seed("xxxxS_00000000ms02", "Shed", 3);
        tabAi("0");
        try {
            NewMainActivity main = openMain().get();
            TabLayout tabs = main.findViewById(R.id.tabs);
            // With TAB_AI at "0", the second tab is labelled Messages.
            assertEquals("Messages", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
            tabs.getTabAt(1).select();
            idle();
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // finds the page at position 1.
            MessageFragment page = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            TextView header = page.getView().findViewById(R.id.tv_message_device);
            RecyclerView list = page.getView().findViewById(R.id.message_list);
            waitFor(() -> "Door".contentEquals(header.getText()) && rows(list).equals("Sound;Motion;"));

            // A tap on the device header moves from Door to Shed, and the list reloads with Shed's
            // single event.
            header.performClick();
            waitFor(() -> "Shed".contentEquals(header.getText()) && rows(list).equals("Doorbell;"));
            list.getChildAt(0).performClick();
            Intent play = nextActivity();
            assertEquals(DHRefactorPlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("xxxxS_00000000ms02", play.getStringExtra(".src"));
            assertTrue(play.getLongExtra(".EventStartTime", 0) > 0);
            // The cloud no longer takes the token (205): the next load of the events ends the session.
            CloudStateAccess.clear(cloud);
            header.performClick();
            // A one-slot array lets the lambda store the intent that it polls, since locals used
            // in a lambda must be effectively final.
            Intent[] login = {null};
            waitFor(() -> (login[0] = nextActivity()) != null);
            assertTrue(login[0].getBooleanExtra(".passwordchanged", false));
        } finally {
            tabAi("1");
        }
    }

    @Test
    public void aiTabEventCardOpensTheMessageRecordsOfItsDevice() throws Exception {
        // These devices may remain from the first test. Giving them another owner keeps them out
        // of USER's lists, so only Gate's events appear.
        for (String old : new String[]{"xxxxS_00000000ms01", "xxxxS_00000000ms02"}) {
            if (cloud.getDevice(old) != null) {
                cloud.getDevice(old).ownerId = "someone else";
            }
        }
        seed("xxxxS_00000000ms11", "Gate", 18, 1);
        NewMainActivity main = openMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // With TAB_AI back at "1", the second tab holds the AI page, whose event card starts
        // ContentActivity with fragment type 5.
        main.findViewById(R.id.cardViewEvent).performClick();
        Intent open = nextActivity();
        assertEquals(5, open.getIntExtra(".fragmentType", 0));

        // The records page is built from the captured intent, because Robolectric records started
        // activities without running them.
        ContentActivity records = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        assertEquals(View.GONE, records.findViewById(R.id.rl_title).getVisibility());
        RecyclerView list = records.findViewById(R.id.message_list);
        TextView header = records.findViewById(R.id.tv_message_device);
        waitFor(() -> "Gate".contentEquals(header.getText()) && rows(list).equals("Motion;Person;"));
        records.findViewById(R.id.iv_back).performClick();
        assertTrue(records.isFinishing());
    }
}
