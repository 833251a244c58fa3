package com.arcsoft.closeli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Robolectric makes a new IPCamApplication for every test in one class loader, while Picasso
 * takes its singleton once per process: clear it after each test so that the next onCreate can
 * set it again. idle and waitFor serve the tests that wait for work of other threads.
 */
public abstract class AppTestBase {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (HTTP answers arrive on other threads), at
     * most 8 s; between tries 20 ms pass on the looper's clock (frames, short delays) as on the real one.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(8, condition);
    }

    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The visible texts under v, each followed by ';'. */
    protected static void text(View v, StringBuilder out) {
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

    /** The first view in the tree that passes the test, or null. */
    public static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), test);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The view that shows exactly this text. */
    protected static View viewWithText(View v, String label) {
        return find(v, x -> x instanceof TextView && label.contentEquals(((TextView) x).getText()));
    }

    @After
    public void clearPicassoSingleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
