package com.arcsoft.closeli.dhmain2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.DeviceManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Logs an account in through the app's own login and opens the main screen from the start. */
public abstract class MainScreenTestBase extends CloudTestBase {
    protected static final String USER = "main@test.com";

    /** Logs USER in (CloudAccountManager, as the login page does) and starts DHLoginActivity. */
    protected ActivityController<NewMainActivity> openMain() throws Exception {
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        // a fresh start: nobody logged in, no devices in memory, no recent tap
        CloudAccountManager.logout();
        DeviceManager.getInstance().clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        forgetLastTap();
        final int[] ret = {-99};
        CloudAccountManager.login(USER, "secret1", "", (code, info) -> ret[0] = code);
        waitFor(() -> ret[0] != -99);
        assertEquals(0, ret[0]);
        DHLoginActivity login = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        idle();
        return opened(main);
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Remembers a page so that it is closed after the test. */
    protected <T extends ActivityController<?>> T opened(T page) {
        opened.add(page);
        return page;
    }

    /**
     * Closes the pages the test opened, as the system would: their receivers and push listeners
     * live in singletons that outlast the test.
     */
    @After
    public void closeOpenedPages() {
        for (ActivityController<?> page : opened) {
            try {
                page.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        idle();
    }

    /** The app keeps its last tap time across tests while the test clock starts over. */
    protected static void forgetLastTap() throws Exception {
        java.lang.reflect.Field f = com.arcsoft.closeli.utils.TimeUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.set(null, 0L);
    }

    /** The newest shown dialog that holds this text. */
    protected static Dialog dialogShowing(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                StringBuilder out = new StringBuilder();
                text(d.getWindow().getDecorView(), out);
                if (out.toString().contains(text)) {
                    found = d;
                }
            }
        }
        return found;
    }

    /** Taps the button with this label in the shown dialog that holds the text. */
    protected static void tapInDialog(String text, String button) throws Exception {
        waitFor(() -> dialogShowing(text) != null);
        View b = viewWithText(dialogShowing(text).getWindow().getDecorView(), button);
        b.performClick();
        idle();
    }

    /** True when the telemetry (CLGP) stand-in received an event of this code. */
    protected static boolean reported(String code) {
        for (org.json.JSONObject r : com.arcsoft.closeli.fulllink.CLGPManager.getInstance().getRecords()) {
            if (code.equals(r.optString("eventCode"))) {
                return true;
            }
        }
        return false;
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The row of the device list that shows this name, laid out as the user sees it. */
    protected static View row(NewMainActivity main, String name) throws Exception {
        RecyclerView list = main.findViewById(R.id.main_dslv_camera_list);
        View[] found = {null};
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.camera_item_tv_camera_name);
                if (t != null && name.contentEquals(t.getText())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The visible texts of the device list, row by row. */
    protected static String listText(NewMainActivity main) {
        RecyclerView list = main.findViewById(R.id.main_dslv_camera_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text(list.getChildAt(i), out);
            out.append('|');
        }
        return out.toString();
    }
}
