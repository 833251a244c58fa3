package com.arcsoft.closeli.login.fragment;

import static com.arcsoft.closeli.SignIn.dialogText;
import static com.arcsoft.closeli.SignIn.tapInDialog;
import static com.arcsoft.closeli.SignIn.typeAndLogin;
import static com.arcsoft.closeli.SignIn.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.login.register.ConfirmEmailFragment;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudState;
import com.v2.cloud.standin.CloudStateAccess;
import com.v2.clsdk.server.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends CloudTestBase {
    private static final String USER = "login@test.com";

    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the cloud also forgets the tokens it issued earlier, so a token an earlier test
        // left in prefs is refused.
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        CloudAccountManager.logout();
    }

    /**
     * Each call fetches the GeneralInfo store, where login writes every session value checked
     * here.
     */
    private PrefsHelper prefs() {
        return PrefsHelper.getInstance(app, "GeneralInfo");
    }

    /**
     * Formats a resource with its arguments; string(R.string.login_error_code_ed, 10005) gives the
     * text the dialog must contain for that code.
     */
    private String string(int id, Object... args) {
        return app.getString(id, args);
    }

    @Test
    public void passwordLoginSavesTheSessionAndOpensTheMainScreen() throws Exception {
        // what another user left on this phone
        prefs().putString(".username", "before@test.com").putBoolean(".RecvNotification", false).putInt("UpnsDeviceId", 7).commit();
        DHLoginActivity page = SignIn.openLoginPage().get();
        typeAndLogin(page, USER, "secret1");
        // The main screen must be started with the show-ads flag set to true.
        assertTrue(waitForStart(NewMainActivity.class).getBooleanExtra(".LOGIN_SHOW_ADS", false));
        assertTrue(page.isFinishing());
        assertTrue(CloudAccountManager.isLoggedIn());
        assertEquals(USER, prefs().getString(".LoginWith", ""));
        assertEquals(USER, prefs().getString(".username", ""));
        assertEquals("secret1", prefs().getString(".password", ""));
        assertEquals("ArcSoftCloud", prefs().getString(".StorageDestination", ""));
        assertEquals(cloud.getAccount(USER).unifiedId(), prefs().getString(".unifiedID", ""));
        assertFalse(prefs().getString(".cloudtoken", "").isEmpty());
        assertTrue(prefs().getBoolean(".RecvNotification", false));
        // The default of 7 passed to getInt would come back if the key were removed, so -1 shows
        // the value was reset rather than dropped.
        assertEquals(-1, prefs().getInt("UpnsDeviceId", 7));
    }

    @Test
    public void savedSessionLogsInByTokenAtTheNextStartAndARefusedTokenIsDropped() throws Exception {
        typeAndLogin(SignIn.openLoginPage().get(), USER, "secret1");
        waitForStart(NewMainActivity.class);

        // the next start knows only the prefs: the page logs in by the saved token, nothing typed;
        // the same user keeps the settings
        prefs().putBoolean(".RecvNotification", false).commit();
        CloudAccountManager.logout();
        // Nothing is typed: opening the page alone must start the main screen and finish the page.
        DHLoginActivity again = SignIn.openLoginPage().get();
        waitForStart(NewMainActivity.class);
        assertTrue(again.isFinishing());
        assertTrue(CloudAccountManager.isLoggedIn());
        assertFalse(prefs().getBoolean(".RecvNotification", true));

        // a token the cloud no longer knows is dropped and the page waits for the password
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        CloudAccountManager.logout();
        DHLoginActivity third = SignIn.openLoginPage().get();
        // The refused token is removed from prefs; the idle then lets any follow-up work run
        // before the test checks that nothing was started.
        waitFor(() -> prefs().getString(".cloudtoken", "").isEmpty());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(third.isFinishing());
        assertFalse(CloudAccountManager.isLoggedIn());
        assertEquals(USER, ((EditText) third.findViewById(R.id.et_login_account)).getText().toString());
        // Clicking login with nothing typed succeeds, so the saved account and password were left
        // in their fields.
        third.findViewById(R.id.btn_login).performClick();
        waitForStart(NewMainActivity.class);
    }

    @Test
    public void emptyFieldsAndRefusedLoginsShowTheirDialogsAndTheRightPasswordStillGetsIn() throws Exception {
        DHLoginActivity page = SignIn.openLoginPage().get();
        // An empty name and then an empty password each get their own dialog.
        typeAndLogin(page, "", "secret1");
        assertTrue(dialogText().contains(string(R.string.login_username_blank_ed)));
        tapInDialog(string(R.string.common_btn_ok));
        typeAndLogin(page, USER, "");
        assertTrue(dialogText().contains(string(R.string.register_wrong_password_et)));
        tapInDialog(string(R.string.common_btn_ok));

        typeAndLogin(page, USER, "wrong1");
        waitFor(() -> dialogText().contains(string(R.string.change_pw_pw_incorrect_ed)));
        // A wrong password brings the message with code 10005, and an unknown user the one with
        // 11205.
        assertTrue(dialogText().contains(string(R.string.login_error_code_ed, 10005)));
        tapInDialog(string(R.string.common_btn_ok));
        typeAndLogin(page, "nobody@test.com", "secret1");
        waitFor(() -> dialogText().contains(string(R.string.login_user_not_exist_ed)));
        assertTrue(dialogText().contains(string(R.string.login_error_code_ed, 11205)));
        tapInDialog(string(R.string.common_btn_ok));
        assertFalse(CloudAccountManager.isLoggedIn());
        // After the refusals no token is saved.
        assertEquals("", prefs().getString(".cloudtoken", ""));
        // no answer from the cloud
        ServerConfig.setHost("http://127.0.0.1:1");
        try {
            typeAndLogin(page, USER, "secret1");
            waitFor(() -> dialogText().contains(string(R.string.common_cant_connect)));
        } finally {
            cloud.pointAppHere();
        }
        tapInDialog(string(R.string.common_btn_ok));

        // a failed login does not block the next one
        typeAndLogin(page, USER, "secret1");
        waitForStart(NewMainActivity.class);
        assertTrue(CloudAccountManager.isLoggedIn());
    }

    @Test
    public void unactivatedAccountGetsTheMailAgainOnTheConfirmPage() throws Exception {
        CloudState.Account account = cloud.getAccount(USER);
        // With the account not activated, a correct password brings the not-activated dialog
        // instead of a login.
        account.activated = false;
        DHLoginActivity page = SignIn.openLoginPage().get();
        // a failed login of another account first: the mail still goes to the account of this attempt
        typeAndLogin(page, "nobody@test.com", "secret1");
        waitFor(() -> dialogText().contains(string(R.string.login_user_not_exist_ed)));
        tapInDialog(string(R.string.common_btn_ok));
        typeAndLogin(page, USER, "secret1");
        waitFor(() -> dialogText().contains(string(R.string.confirm_email_user_not_activate_ed)));
        tapInDialog(string(R.string.common_btn_continue));
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("TAG_REGISTER_CONFIRM_EMAIL") instanceof ConfirmEmailFragment);
        // Continuing to the confirm page has sent one mail, and the page names this attempt's
        // account.
        assertEquals(1, account.activationMailsSent);
        assertFalse(CloudAccountManager.isLoggedIn());
        assertEquals(string(R.string.confirm_email_sent_ed, USER),
                ((TextView) page.findViewById(R.id.tv_confirm_email_content)).getText().toString());

        page.findViewById(R.id.btn_confirm_email_resend).performClick();
        // Each resend increases the account's mail count by one.
        waitFor(() -> account.activationMailsSent == 2);
        account.activated = true;
        // Once the account is activated, resend shows the already-activated dialog.
        page.findViewById(R.id.btn_confirm_email_resend).performClick();
        waitFor(() -> dialogText().contains(string(R.string.login_user_activated_ed)));
        tapInDialog(string(R.string.common_btn_ok));

        page.findViewById(R.id.btn_confirm_email_login).performClick();
        idle();
        // The login button on the confirm page removes it and returns to the login form.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("TAG_REGISTER_CONFIRM_EMAIL"));
        typeAndLogin(page, USER, "secret1");
        waitForStart(NewMainActivity.class);
    }
}
