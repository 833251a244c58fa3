package com.arcsoft.closeli.account;

import static com.arcsoft.closeli.account.AccountFragmentTest.USER;
import static com.arcsoft.closeli.account.AccountFragmentTest.form;
import static com.arcsoft.closeli.account.AccountFragmentTest.open;
import static com.arcsoft.closeli.account.AccountFragmentTest.openAccountPage;
import static com.arcsoft.closeli.account.AccountFragmentTest.tap;
import static com.arcsoft.closeli.account.AccountFragmentTest.type;
import static com.arcsoft.closeli.account.AccountFragmentTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.setting.BindPhoneActivity;
import com.pixplus.aws.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The IPC edition (setting app.edition, set before Robolectric creates the application; each test
 * class runs in its own JVM): the account page's top row is the phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentIpcTest extends CloudTestBase {
    @BeforeClass
    public static void edition() {
        System.setProperty("app.edition", "IPC");
    }

    @Test
    public void bindPhoneSendsACheckCodeAndBindsTheNumberWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that the system property took effect before any page is opened.
        assertEquals(AppConfig.BuildEdition.IPC, AppConfig.edition);
        cloud.addAccount(USER, "secret1");
        String phone = "447700900555";
        ActivityController<ContentActivity> page = openAccountPage();
        View row = page.get().findViewById(R.id.account_email);
        // The row keeps the account_email id even though in this edition it holds the
        // phone-binding text.
        assertNotNull(SignIn.withText(row, app.getString(R.string.account_not_bind)));
        tap(row);
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        // The form's children, by the taps that follow: 0 is the number field, 1 the send-code
        // button, 2 the code field, 3 the bind button.
        ViewGroup form = form(bind);

        tap(form.getChildAt(1));
        // The empty-number check gives its toast at once, so it is asserted without waiting.
        assertEquals(app.getString(R.string.bind_phone_number_empty_et), ShadowToast.getTextOfLatestToast());
        type(form.getChildAt(0), phone);
        tap(form.getChildAt(1));
        // The sent toast follows a cloud answer from another thread, so it is waited for.
        waitForToast(app.getString(R.string.bind_phone_code_sent));
        String code = cloud.lastCheckCode(phone);
        assertNotNull(code);
        // Appending a digit gives a code that differs from the one sent, so the cloud refuses the
        // bind.
        type(form.getChildAt(2), code + "9");
        tap(form.getChildAt(3));
        waitForToast(app.getString(R.string.bind_phone_failed));
        assertNull(cloud.getAccount(USER).mobile);

        type(form.getChildAt(2), code);
        tap(form.getChildAt(3));
        // The method reference serves as the Callable<Boolean> that waitFor polls.
        waitFor(bind::isFinishing);
        assertEquals(phone, cloud.getAccount(USER).mobile);
        // The row shows the bound number only after the page goes through pause and resume.
        page.pause().resume();
        assertNotNull(SignIn.withText(row, phone));
    }
}
