package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.pixplus.aws.R;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.cloud.standin.CloudState;
import com.v2.clsdk.player.PlayerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Logs in through the app's own classes, opens the main screen and taps a camera's row. */
public abstract class LiveTestBase extends CloudTestBase {
    protected static final String USER = "live@test.com";
    protected ActivityController<NewMainActivity> mainController;
    protected ActivityController<DHRefactorPlayerActivity> liveController;

    /** A camera of USER in the cloud stand-in. */
    protected static CloudState.Device camera(String id, String name) {
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        return cloud.addDevice(USER, id, name);
    }

    /** From the login to the live page of the camera named so (already seeded in the cloud). */
    protected DHRefactorPlayerActivity openLive(String name) throws Exception {
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        CloudAccountManager.logout();
        final int[] ret = {-99};
        CloudAccountManager.login(USER, "secret1", "", (code, info) -> ret[0] = code);
        waitFor(() -> ret[0] != -99);
        assertEquals(0, ret[0]);
        Robolectric.buildActivity(DHLoginActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        NewMainActivity main = mainController.get();
        View row = row(main, name);
        // TimeUtils drops a tap that comes within 500 ms of the last one (of any earlier test).
        java.lang.reflect.Field last = com.arcsoft.closeli.utils.TimeUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -10000L);
        row.performClick();
        idle();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertNotNull(live);
        assertEquals(DHRefactorPlayerActivity.class.getName(), live.getComponent().getClassName());
        liveController = Robolectric.buildActivity(DHRefactorPlayerActivity.class, live).setup();
        return liveController.get();
    }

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

    protected static PlayerController player(DHRefactorPlayerActivity live) {
        return ((CLXPlayerView) live.findViewById(R.id.dh_player)).getPlayerController();
    }

    /** The texts the user sees on the page. */
    protected static String text(View v) {
        StringBuilder out = new StringBuilder();
        text(v, out);
        return out.toString();
    }

    private static void text(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(';');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                text(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static String pageText(DHRefactorPlayerActivity live) {
        return text(live.getWindow().getDecorView());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the stand-ins answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
