package com.arcsoft.closeli.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.SplashActivity;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.database.AdsInfoHelper;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Starts the program from its launcher against the cloud stand-in, with a clean ad cache. */
public abstract class SplashTestBase extends CloudTestBase {

    protected static PrefsHelper prefs() {
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo");
    }

    /** Logged out, no stored ad, no splash ad on the cloud. */
    protected static void cleanStart() {
        CloudAccountManager.logout();
        prefs().clear().commit();
        AdsInfoHelper.deleteAll(RuntimeEnvironment.getApplication().getContentResolver());
        cloud.removeSplashAd();
        AdvertManager.getInstance().setAdvertData(null);
    }

    /** SplashActivity (the launcher), then the DHLoginActivity it opens. */
    protected static ActivityController<DHLoginActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DHLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DHLoginActivity.class, next).setup();
    }

    /** Types into the login page and presses the login button. */
    protected static void logIn(DHLoginActivity page, String account, String password) {
        ((EditText) page.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_login_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static boolean visible(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Waits for Picasso: its dispatcher batches results on the looper clock, so the clock moves on
     * in small steps (3 s at most, less than the splash's 5 s image time-out).
     */
    protected static void waitForImage(Callable<Boolean> condition) throws Exception {
        for (int step = 0; step < 60 && !condition.call(); step++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.call()) {
            throw new AssertionError("image not shown");
        }
    }

    protected static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
