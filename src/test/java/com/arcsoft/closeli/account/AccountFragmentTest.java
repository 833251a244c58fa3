package com.arcsoft.closeli.account;

import static com.arcsoft.closeli.SignIn.dialogText;
import static com.arcsoft.closeli.SignIn.tapInDialog;
import static com.arcsoft.closeli.SignIn.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.setting.AccountChangePasswordActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.RawConfigReader;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.cloud.standin.CloudStateAccess;
import com.v2.clsdk.common.util.PasswordEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends CloudTestBase {
    /**
     * Shared with AccountFragmentIpcTest through a static import; the password seeded with it is
     * "secret1".
     */
    static final String USER = "account@test.com";

    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
    }

    @After
    public void edition() throws Exception {
        // The logout test turns the switch on, and the edition object is static, so it is turned
        // off again after every test.
        showToolInLoginPage("0");
    }

    /** The edition's showToolInLoginPage as res/raw/key would set it, read anew. */
    @SuppressWarnings("unchecked")
    private void showToolInLoginPage(String value) throws Exception {
        // getDeclaredField sees only fields declared on the edition's runtime class itself, not on
        // its superclasses.
        Field store = AppConfig.edition.getClass().getDeclaredField("configStore");
        Field sections = RawConfigReader.class.getDeclaredField("sections");
        Field loaded = AppConfig.edition.getClass().getDeclaredField("configLoaded");
        store.setAccessible(true);
        sections.setAccessible(true);
        loaded.setAccessible(true);
        ((Map<String, Map<String, String>>) sections.get(store.get(AppConfig.edition))).get("general").put("showToolInLoginPage", value);
        // Cleared so that loadConfig reads the changed maps again instead of treating the config
        // as already loaded.
        loaded.setBoolean(AppConfig.edition, false);
        AppConfig.edition.loadConfig(app);
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Login page -> main screen -> "Mine" tab -> settings: the account page. */
    static ActivityController<ContentActivity> openAccountPage() throws Exception {
        // The account is already seeded by seed(), so toMain only logs in.
        NewMainActivity main = SignIn.toMain(cloud, USER, "secret1").get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        main.findViewById(R.id.iv_setting).performClick();
        // waitForStart skips other started activities until the ContentActivity intent turns up,
        // and the page is built from that intent.
        ActivityController<ContentActivity> page = Robolectric.buildActivity(ContentActivity.class, waitForStart(ContentActivity.class)).setup();
        idle();
        return page;
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        T activity = Robolectric.buildActivity(cls, waitForStart(cls)).setup().get();
        idle();
        return activity;
    }

    /** The fields and buttons of a page built in code, in their order. */
    static ViewGroup form(Activity page) {
        // Pages built in code hold one root group under android.R.id.content, and its children are
        // the fields and buttons in on-screen order.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Throws ClassCastException if the view is not an EditText.
     */
    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    static void tap(View button) {
        button.performClick();
        idle();
    }

    static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The password field of the showing confirm-password dialog. */
    private static View passwordField() {
        // Returns the first dialog still showing that holds the password view; a dismissed dialog
        // is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.cfpsd_dlg_tv_password) != null) {
                return d.findViewById(R.id.cfpsd_dlg_tv_password);
            }
        }
        throw new AssertionError("no password dialog");
    }

    @Test
    public void logoutUnregistersPushClearsTheSessionAndReturnsToTheLoginPage() throws Exception {
        ActivityController<ContentActivity> page = openAccountPage();
        // Waits until a push registration exists, so that its removal at logout can be checked.
        waitFor(() -> !CloudStateAccess.pushRegistrations(cloud).isEmpty());
        View logout = page.get().findViewById(R.id.setting_btn_loglout);
        assertTrue(logout.isShown() && logout.isEnabled());
        assertNotNull(SignIn.withText(page.get().findViewById(R.id.account_email), USER));
        String token = AppContext.getInstance().getToken();
        // Set after login, so only the logout path sees the changed switch.
        showToolInLoginPage("1"); // the edition whose login also signs in the store tools

        tap(logout);
        tapInDialog(string(R.string.common_btn_ok));
        waitForStart(DHLoginActivity.class);
        assertTrue(page.get().isFinishing());
        assertTrue(CloudStateAccess.pushRegistrations(cloud).isEmpty());
        assertFalse(CloudAccountManager.isLoggedIn());
        // The store session may end after the login page has started, so it is polled rather than
        // checked once.
        waitFor(() -> !CloudStateAccess.knowsToken(cloud, token)); // the store session ended
        PrefsHelper prefs = PrefsHelper.getInstance(app, "GeneralInfo");
        // Read with an empty default, so the check passes whether the value was cleared or
        // removed.
        assertEquals("", prefs.getString(".cloudtoken", ""));
        assertEquals("", prefs.getString(".password", ""));

        // the login page stays: no session to log in with, the account name kept for the user
        DHLoginActivity login = SignIn.openLoginPage().get();
        idle();
        assertFalse(login.isFinishing());
        // The account name stays filled and the password field is empty.
        assertEquals(USER, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        ActivityController<ContentActivity> page = openAccountPage();
        tap(page.get().findViewById(R.id.account_change_password));
        ViewGroup form = form(open(AccountChangePasswordActivity.class));
        // Children by position: 0 old password, 1 new, 2 confirm, 3 OK, as the hint check on child
        // 2 shows.
        View ok = form.getChildAt(3);
        assertEquals(string(R.string.change_pw_confirm_pw_hint), ((EditText) form.getChildAt(2)).getHint().toString());

        type(form.getChildAt(1), "secret2");
        // With only the new password typed, the old-password-empty toast comes at once.
        tap(ok);
        assertEquals(string(R.string.change_pw_old_pw_empty_et), ShadowToast.getTextOfLatestToast());
        type(form.getChildAt(0), "wrong1");
        type(form.getChildAt(2), "secret3");
        tap(ok);
        // The confirmation differs from the new password, so the check fails before any call is
        // made.
        assertEquals(string(R.string.change_pw_not_match_et), ShadowToast.getTextOfLatestToast());
        type(form.getChildAt(2), "secret2");
        tap(ok);
        waitForToast(string(R.string.change_pw_failed_et));
        assertEquals(PasswordEncoder.encode("secret1"), cloud.getAccount(USER).password);

        type(form.getChildAt(0), "secret1");
        tap(ok);
        waitForToast(string(R.string.change_pw_success));
        assertTrue(((Activity) form.getContext()).isFinishing());
        assertEquals(PasswordEncoder.encode("secret2"), cloud.getAccount(USER).password);
        // The cloud stores the encoded password while the app's preferences keep it in plain text.
        assertEquals("secret2", PrefsHelper.getInstance(app, "GeneralInfo").getString(".password", ""));
        // the next login takes the new password
        SignIn.toMain(cloud, USER, "secret2");
    }

    @Test
    public void deleteAccountAsksThePasswordAndRemovesTheAccountFromTheCloud() throws Exception {
        ActivityController<ContentActivity> page = openAccountPage();
        tap(page.get().findViewById(R.id.account_delete));
        // OK with an empty password gives the wrong-password toast at once, and the dialog stays
        // open for the field below.
        tapInDialog(string(R.string.common_btn_ok));
        assertEquals(string(R.string.register_wrong_password_et), ShadowToast.getTextOfLatestToast());
        type(passwordField(), "wrong1");
        tapInDialog(string(R.string.common_btn_ok));
        // The wrong password brings up a failure dialog; it is dismissed with OK, and the account
        // stays in the cloud.
        waitFor(() -> dialogText().contains(string(R.string.common_fail_et)));
        tapInDialog(string(R.string.common_btn_ok));
        assertNotNull(cloud.getAccount(USER));

        tap(page.get().findViewById(R.id.account_delete));
        type(passwordField(), "secret1");
        tapInDialog(string(R.string.common_btn_ok));
        // The correct password deletes the account, logs out and returns to the login page.
        waitForStart(DHLoginActivity.class);
        assertNull(cloud.getAccount(USER));
        assertFalse(CloudAccountManager.isLoggedIn());
    }
}
