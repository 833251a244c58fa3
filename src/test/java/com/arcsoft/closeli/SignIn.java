package com.arcsoft.closeli;

import static com.arcsoft.closeli.AppTestBase.idle;
import static com.arcsoft.closeli.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Logs in as a user does: launcher SplashActivity -> DHLoginActivity, account and password typed
 * into the login page, login pressed, and the NewMainActivity that the login opens.
 */
public final class SignIn {
    private SignIn() {
    }

    /** Seeds the account in the cloud when it is not there, logs in and returns the main screen. */
    public static ActivityController<NewMainActivity> toMain(CloudServer cloud, String account, String password) throws Exception {
        if (cloud.getAccount(account) == null) {
            cloud.addAccount(account, password);
        }
        CloudAccountManager.logout(); // a fresh start: nobody logged in
        typeAndLogin(openLoginPage().get(), account, password);
        Intent main = waitForStart(NewMainActivity.class);
        return Robolectric.buildActivity(NewMainActivity.class, main).setup();
    }

    /** The launcher SplashActivity and the DHLoginActivity it opens. */
    public static ActivityController<DHLoginActivity> openLoginPage() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = waitForStart(DHLoginActivity.class);
        ActivityController<DHLoginActivity> page = Robolectric.buildActivity(DHLoginActivity.class, login).setup();
        idle();
        return page;
    }

    public static void typeAndLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    /** The next started activity of this class (others started before it are skipped). */
    public static Intent waitForStart(Class<? extends Activity> cls) throws Exception {
        Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the dialogs showing now. */
    public static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                text(d.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    /** Taps the button with this label in a showing dialog. */
    public static void tapInDialog(String label) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View b = d.isShowing() ? withText(d.getWindow().getDecorView(), label) : null;
            if (b != null) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + dialogText());
    }

    /** The visible view showing exactly this text under v. */
    public static View withText(View v, String label) {
        return AppTestBase.find(v, x -> x instanceof TextView && x.getVisibility() == View.VISIBLE
                && label.contentEquals(((TextView) x).getText()));
    }

    private static void text(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            text(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
