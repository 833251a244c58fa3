/*
 * Shows the address the activation mail went to, and offers two actions: sending the mail again
 * through CloudAccountManager, or going back to the previous page on the back stack. The account
 * is read from the fragment arguments at each use, both for the page text and for the resend
 * request.
 */
package com.arcsoft.closeli.login.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.account.LoginResultFragment;
import com.arcsoft.closeli.cloud.AccountRequest;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;

/**
 * "Check your mail" page shown for an account that is not activated yet. It can send the
 * activation mail again, or go back to the login page once the account is activated.
 * Arguments: ".account", ".password".
 */
public class ConfirmEmailFragment extends LoginResultFragment {

    public static Fragment newInstance(Bundle args) {
        ConfirmEmailFragment fragment = new ConfirmEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getAccount() {
        Bundle args = getArguments();
        // Missing arguments or a missing key give an empty account instead of null, so the
        // formatted text and the resend call never receive null.
        return args == null ? "" : args.getString(".account", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_email, container, false);
        TextView content = (TextView) view.findViewById(R.id.tv_confirm_email_content);
        content.setText(getString(R.string.confirm_email_sent_ed, getAccount()));
        view.findViewById(R.id.btn_confirm_email_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        view.findViewById(R.id.btn_confirm_email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Popping the back stack returns to the page this fragment was added over; the
                    // null check covers a tap that arrives after the fragment has been detached.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    private void resend() {
        if (getActivity() == null) {
            return;
        }
        TimeUtils.showProgressDialog(getActivity(), getString(R.string.register_sending_email));
        CloudAccountManager.resendActivationEmail(getAccount(), new AccountRequest.Callback() {
            @Override
            public void onResult(int result) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has left its activity while the request ran.
                TimeUtils.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // Same outcome codes as the resend-activation result of the login pages.
                if (result != 0) {
                    // A result of 0 leaves the page as it is; any other code is handed to
                    // onStatusChanged of LoginResultFragment.
                    onStatusChanged(result);
                }
            }
        });
    }
}
