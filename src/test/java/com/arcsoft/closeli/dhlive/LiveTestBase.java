package com.arcsoft.closeli.dhlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.arcsoft.closeli.utils.CommonUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.PlayerController;
import com.v2.cloud.standin.CloudState;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Logs in through the app's own classes, opens the main screen and taps a camera's row. */
public abstract class LiveTestBase extends CloudTestBase {
    protected static final String USER = "live@test.com";
    protected ActivityController<NewMainActivity> mainController;
    protected ActivityController<DHRefactorPlayerActivity> liveController;

    /** The pages leave DeviceManager's (static) listeners when the test ends. */
    @After
    public void closePages() {
        for (ActivityController<?> c : new ActivityController<?>[]{liveController, mainController}) {
            if (c != null && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** A camera of USER in the cloud stand-in. */
    protected static CloudState.Device camera(String id, String name) {
        if (cloud.getAccount(USER) == null) {
            cloud.addAccount(USER, "secret1");
        }
        return cloud.addDevice(USER, id, name);
    }

    /** Logs USER in and opens the main screen, as the login page does. */
    protected NewMainActivity openMain() throws Exception {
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
        return mainController.get();
    }

    /** The main screen goes to the login page: the session ended (205, the cloud dropped the token). */
    protected void assertLoggedOut() throws Exception {
        Intent[] login = {null};
        waitFor(() -> (login[0] = shadowOf(mainController.get()).getNextStartedActivity()) != null);
        assertEquals(DHLoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertTrue(login[0].getBooleanExtra(".passwordchanged", false));
    }

    /** From the login to the live page of the camera named so (seeded in the cloud). */
    protected DHRefactorPlayerActivity openLive(String name) throws Exception {
        NewMainActivity main = openMain();
        tap(row(main, name));
        return play(shadowOf(main).getNextStartedActivity());
    }

    /** A tap; TimeUtils and CommonUtils drop one within 500 ms of the last (of any earlier test). */
    protected static void tap(View v) throws Exception {
        for (Field last : new Field[]{TimeUtils.class.getDeclaredField("lastClickTime"), CommonUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, -10000L);
        }
        v.performClick();
        idle();
    }

    /** Builds the player page the intent asks for, as the system would. */
    protected DHRefactorPlayerActivity play(Intent live) {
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
            found[0] = null;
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

    protected static boolean playing(DHRefactorPlayerActivity live) {
        return player(live).getPlayStatus() == PlayerController.STATE_PLAYING;
    }

    /** The texts the user sees under the view. */
    protected static String text(View v) {
        StringBuilder out = new StringBuilder();
        text(v, out);
        return out.toString();
    }

    protected static String pageText(DHRefactorPlayerActivity live) {
        return text(live.getWindow().getDecorView());
    }

    /** Clicks the visible view (of a page or a dialog) that shows this text. */
    protected static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets 20 ms pass on the main looper's clock (frames, short delays) and on the real one. */
    protected static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    protected static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            step();
        }
    }
}
