/*
 * Drives the login page's two paths. onViewCreated tries loginWithSavedToken unless the arguments
 * ask for a notice, and the button runs loginWithPassword. Both hand CloudAccountManager a
 * LoginResult, which posts to the main thread, fills gaps in the account info, then saves the
 * account and tells the host, clears a refused token, or refreshes. The country text is kept
 * current by onResume, onBeforeShow and a back-stack listener that lives from onViewCreated to
 * onDestroyView.
 */
package com.arcsoft.closeli.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.account.LoginResultFragment;
import com.arcsoft.closeli.cloud.AccountLoginCallback;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.login.FragmentUtils;
import com.arcsoft.closeli.login.country.CountryListFragment;
import com.arcsoft.closeli.login.country.CountryManager;
import com.arcsoft.closeli.login.model.Country;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * The login page. With a token saved by an earlier login it logs in again on its own; otherwise
 * the user logs in with account and password. A phone number is checked against the selected
 * country. On success the account is saved (LoginResultFragment) and the host is told through
 * LoginListener.onLoginReturn, which opens the main screen.
 */
public class LoginFragment extends LoginResultFragment {
    private static final String TAG = "LoginFragment";

    /**
     * Login results are posted to this main-looper handler before they touch the fragment or its
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginListener loginListener;
    private EditText accountField;
    private EditText passwordField;
    private TextView countryView;
    /**
     * The field outlives the view, so when onViewCreated runs again for a rebuilt view, the saved
     * token is not used a second time.
     */
    private boolean autoLoginTried;
    /** The country list is added on top of this page: its pick shows when the list is popped. */
    private final FragmentManager.OnBackStackChangedListener countryRefresher = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            showSelectedCountry();
        }
    };

    public void setListener(LoginListener listener) {
        this.loginListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        accountField = (EditText) view.findViewById(R.id.et_login_account);
        passwordField = (EditText) view.findViewById(R.id.et_login_password);
        countryView = (TextView) view.findViewById(R.id.tv_login_country);
        Button loginButton = (Button) view.findViewById(R.id.btn_login);

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FragmentUtils.addFragment(getActivity().getSupportFragmentManager(),
                            CountryListFragment.newInstance(), R.id.contentFrame, "TAG_COUNTRY");
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });
        fillSavedAccount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added here and removed in onDestroyView, so the listener lives only as long as the views
        // it updates.
        getFragmentManager().addOnBackStackChangedListener(countryRefresher);
        Bundle args = getArguments();
        // When either flag is set, only the dialog is shown and no token login is tried.
        if (args != null && args.getBoolean(".passwordchanged", false)) {
            showDialog(getString(R.string.common_info_title), getString(R.string.login_password_changed_ed));
        } else if (args != null && args.getBoolean(".DeleteAccountSuccess", false)) {
            showDialog(getString(R.string.common_info_title), getString(R.string.login_account_deleted_ed));
        } else {
            loginWithSavedToken();
        }
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(countryRefresher);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        showSelectedCountry();
    }

    /**
     * Called by the host right before the login page is revealed (after an ad or the splash).
     */
    public void onBeforeShow() {
        if (getView() == null) {
            return;
        }
        showSelectedCountry();
        // Only an empty account field is refilled, so text the user has typed is kept.
        if (TextUtils.isEmpty(accountField.getText())) {
            fillSavedAccount();
        }
    }

    private void fillSavedAccount() {
        if (getActivity() == null) {
            return;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(getActivity(), "GeneralInfo");
        // Missing keys leave both fields empty.
        accountField.setText(prefs.getString(".LoginWith", ""));
        passwordField.setText(prefs.getString(".password", ""));
    }

    private void showSelectedCountry() {
        Country country = CountryManager.getInstance().getSelectedCountry();
        if (countryView != null && country != null) {
            countryView.setText(country.getName() + "  +" + country.getCode());
        }
    }

    /**
     * Logs in with the token of the last session, once per page. Nothing happens when no token was
     * saved; a refused token leaves the page for a password login.
     */
    private void loginWithSavedToken() {
        if (autoLoginTried || getActivity() == null) {
            return;
        }
        autoLoginTried = true;
        PrefsHelper prefs = PrefsHelper.getInstance(getActivity(), "GeneralInfo");
        String token = prefs.getString(".cloudtoken", "");
        String account = prefs.getString(".LoginWith", "");
        // A token and an account are both needed; with either one missing, the page simply waits
        // for a password login.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            return;
        }
        CloudAccountManager.loadDefaultParams(getActivity().getApplicationContext());
        String password = prefs.getString(".password", "");
        TimeUtils.showProgressDialog(getActivity(), getString(R.string.login_logging_in));
        // The saved password goes along with the token, and withToken=true lets handleResult clear
        // the token when it is refused.
        boolean started = CloudAccountManager.login(account, password, token, new LoginResult(account, password, true));
        // A false return closes the progress dialog at once; if CloudAccountManager already
        // reports a session, the host is told as after a success, otherwise the page stays as it
        // is.
        if (!started) {
            TimeUtils.dismissProgressDialog();
            if (CloudAccountManager.isLoggedIn()) {
                notifyLoggedIn();
            }
        }
    }

    private void loginWithPassword() {
        if (getActivity() == null) {
            return;
        }
        // Only the account is trimmed; the password is taken exactly as typed, spaces included.
        String account = accountField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showDialog(getString(R.string.common_uh_oh), getString(R.string.login_username_blank_ed));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showDialog(getString(R.string.common_uh_oh), getString(R.string.register_wrong_password_et));
            return;
        }
        // A phone number is sent with its country's dial code as the login mode.
        int mode = -1;
        // mode stays -1 for anything isPhoneNumber rejects, such as an email address.
        if (isPhoneNumber(account)) {
            if (!CountryManager.getInstance().isSelectedCountrySupported()) {
                showDialog(getString(R.string.common_info_title), getString(R.string.login_country_unsupported_ed));
                return;
            }
            mode = CountryManager.getInstance().getSelectedCode();
        }
        TimeUtils.showProgressDialog(getActivity(), getString(R.string.login_logging_in));
        boolean started = CloudAccountManager.loginWithMode(account, password, "", mode, new LoginResult(account, password, false));
        if (!started) {
            TimeUtils.dismissProgressDialog();
            if (CloudAccountManager.isLoggedIn()) {
                notifyLoggedIn();
            }
        }
    }

    private static boolean isPhoneNumber(String account) {
        // An optional leading plus followed by at least five digits and nothing else: "+12345" and
        // "12345" match, while "1234" and "123-456" do not and log in with mode -1.
        return account.matches("\\+?[0-9]{5,}");
    }

    /** The account was saved by LoginResultFragment; the host opens the main screen. */
    @Override
    protected boolean shouldSkipMainNavigation() {
        // true leaves opening the main screen to the host, which notifyLoggedIn reaches.
        return true;
    }

    private void notifyLoggedIn() {
        // The listener set through setListener wins; without one, an activity that implements
        // LoginListener is told, and otherwise nobody is.
        if (loginListener != null) {
            loginListener.onLoginReturn();
        } else if (getActivity() instanceof LoginListener) {
            ((LoginListener) getActivity()).onLoginReturn();
        }
    }

    /**
     * Takes a login result to the main thread and hands it to the result page logic.
     */
    private class LoginResult implements AccountLoginCallback {
        private final String account;
        private final String password;
        /**
         * Selects the token-refused branch in handleResult.
         */
        private final boolean withToken;

        LoginResult(String account, String password, boolean withToken) {
            this.account = account;
            this.password = password;
            this.withToken = withToken;
        }

        @Override
        public void onResult(final int code, final AccountInfo accountInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResult(code, accountInfo);
                }
            });
        }

        private void handleResult(int code, AccountInfo accountInfo) {
            Logger.info(TAG, "login result " + code + (withToken ? " (token)" : ""));
            FragmentActivity host = getActivity();
            // A result that arrives after the page has gone or been detached is ignored, and the
            // progress dialog is not closed here.
            if (host == null || host.isFinishing() || !isAdded()) {
                return;
            }
            TimeUtils.dismissProgressDialog();
            // Branch order matters: 0 saves and notifies; a refused token (any code but 0 or -1)
            // only clears the saved token, with no dialog; -1 refreshes on either path; any other
            // password-login code goes to onLoginSuccess with an AccountInfo built from the typed
            // values, so the result page can act on that attempt.
            if (code == 0) {
                // Blank fields of the returned account info are filled from what was typed; the
                // account text fills both the account and the email.
                if (TextUtils.isEmpty(accountInfo.getAccount())) {
                    accountInfo.setAccount(account);
                }
                if (TextUtils.isEmpty(accountInfo.getEmail())) {
                    accountInfo.setEmail(account);
                }
                if (TextUtils.isEmpty(accountInfo.getPassword())) {
                    accountInfo.setPassword(password);
                }
                onLoginSuccess(code, accountInfo);
                notifyLoggedIn();
            } else if (withToken && code != -1) {
                // The saved session is no longer valid: the user logs in with the password.
                PrefsHelper.getInstance(host, "GeneralInfo").putString(".cloudtoken", "").commit();
            } else if (code == -1) {
                // Code -1 only calls onRefresh, even on the token path, so the saved token is
                // kept.
                onRefresh();
            } else {
                // the result page's dialogs (mail the activation again) act on this attempt
                AccountInfo attempt = new AccountInfo();
                attempt.setAccount(account);
                attempt.setPassword(password);
                onLoginSuccess(code, attempt);
            }
        }
    }
}
