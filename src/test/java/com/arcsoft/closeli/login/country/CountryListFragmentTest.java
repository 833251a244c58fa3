/*
 * Checks the login screen's country picker against a cloud that lists a single phone country.
 * Class setup registers that country and turns background push off before any test runs. Teardown
 * turns push back on and resets the CountryManager singleton's selection to the default locale's
 * country, since that selection outlives the class. One test follows the locale-based first
 * choice, the refusal of an unsupported country, the pick from the list and the phone login that
 * then succeeds. The other checks the locale-to-country lookup.
 */
package com.arcsoft.closeli.login.country;

import static com.arcsoft.closeli.SignIn.dialogText;
import static com.arcsoft.closeli.SignIn.tapInDialog;
import static com.arcsoft.closeli.SignIn.typeAndLogin;
import static com.arcsoft.closeli.SignIn.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.SignIn;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountryListFragmentTest extends CloudTestBase {
    /**
     * The account name is a phone number, typed as is in both login attempts.
     */
    private static final String PHONE = "447700900123";

    /** The edition that asks the cloud for its phone countries at the start; the cloud has only the UK. */
    @BeforeClass
    public static void fetchingEdition() {
        AppConfig.disableBackgroundPush = true;
        cloud.addCountry("United Kingdom", 44, "GB");
    }

    @AfterClass
    public static void restore() {
        AppConfig.disableBackgroundPush = false;
        // Reselecting from the default locale keeps the UK pick made here from carrying into later
        // test classes.
        CountryManager m = CountryManager.getInstance();
        m.setSelectedCountry(m.findByLocale(Locale.getDefault().toString()));
    }

    @Test
    public void firstChoiceFollowsTheLocaleAndThePickedCountryLetsAPhoneLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.addAccount(PHONE, "secret1");
        CloudAccountManager.logout();
        DHLoginActivity page = SignIn.openLoginPage().get();
        TextView country = page.findViewById(R.id.tv_login_country);
        // The label is the name, two spaces, a plus and the dialing code.
        assertEquals("United States of America  +1", country.getText().toString()); // locale en_US

        // the start's fetch leaves only the UK supported: a phone login from the US is refused
        waitFor(() -> !CountryManager.getInstance().isSelectedCountrySupported());
        typeAndLogin(page, PHONE, "secret1");
        assertTrue(dialogText().contains(app.getString(R.string.login_country_unsupported_ed)));
        tapInDialog(app.getString(R.string.common_btn_ok));

        country.performClick();
        idle();
        RecyclerView list = page.findViewById(R.id.rv_country_list);
        // A RecyclerView creates rows only for the area it lays out, so a 1080 by 20000 pixel
        // layout brings every row in at once; 23 rows must then exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(23, list.getChildCount());
        // withText finds the name text, and its parent is the row whose click picks the country.
        View uk = (View) SignIn.withText(list, "United Kingdom").getParent();
        assertEquals("+44", ((TextView) uk.findViewById(R.id.tv_national_code)).getText().toString());
        uk.performClick();
        idle();

        // The list view is gone from the page once a country is picked, so the picker has closed.
        assertNull(page.findViewById(R.id.rv_country_list));
        assertEquals("United Kingdom  +44", country.getText().toString());
        // The pick is saved as its region code under .selectCountry in the GeneralInfo prefs.
        assertEquals("GB", PrefsHelper.getInstance(app, "GeneralInfo").getString(".selectCountry", ""));
        typeAndLogin(page, PHONE, "secret1");
        waitForStart(NewMainActivity.class);
    }

    @Test
    public void localesFindTheirCountryByRegionOrFallBackToTheFirst() {
        CountryManager m = CountryManager.getInstance();
        // Lookup goes by the region part of the locale string, so ms_MY gives 60 and ko_KR gives
        // 82. en_ZA matches no entry and falls back to the first one, Australia.
        assertEquals(60, m.findByLocale("ms_MY").getCode());
        assertEquals(64, m.findByLocale("en_NZ").getCode());
        assertEquals(82, m.findByLocale("ko_KR").getCode());
        assertEquals(971, m.findByLocale("ar_AE").getCode());
        assertEquals(86, m.findByLocale("zh_CN").getCode());
        assertEquals("Australia", m.findByLocale("en_ZA").getName());
    }
}
