package com.arcsoft.closeli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Robolectric makes a new IPCamApplication for every test in one class loader, while Picasso
 * takes its singleton once per process: clear it after each test so that the next onCreate can
 * set it again. idle and waitFor serve the tests that wait for work of other threads.
 */
public abstract class AppTestBase {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on other threads), at most 8 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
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

    @After
    public void clearPicassoSingleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
