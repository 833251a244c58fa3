/*
 * Builds a form in code with three password fields and an OK button, checks the input locally,
 * then asks AdvertService to change the password of the user name held by AppContext. The cloud
 * answer is handled on the UI thread: code 0 stores the new password in the "GeneralInfo"
 * preferences, shows a success toast and closes the page; any other answer, a null result
 * included, shows a failure toast and keeps the form.
 */
package com.arcsoft.closeli.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;

/**
 * Changes the signed-in account's password through the cloud: current password, new password
 * twice.
 */
public class AccountChangePasswordActivity extends Activity {

    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is 16 dp converted to pixels and truncated, e.g. density 2.0 gives 32 px and
        // density 1.5 gives 24.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // Each field is added to the layout when it is created, so the order of these three calls
        // is the order on screen.
        oldEdit = passwordField(root, R.string.change_pw_old_pw_empty_et);
        newEdit = passwordField(root, R.string.change_pw_new_pw_empty_et);
        confirmEdit = passwordField(root, R.string.change_pw_confirm_pw_hint);
        Button ok = new Button(this);
        ok.setText(R.string.common_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private EditText passwordField(LinearLayout root, int hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(edit);
        return edit;
    }

    private void submit() {
        // Passwords are taken exactly as typed, without trimming, so spaces count in both the
        // emptiness checks and the match.
        String oldPwd = oldEdit.getText().toString();
        String newPwd = newEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();
        // Only the first failing check is reported, in the order empty old, empty new, mismatch;
        // an empty confirmation with a non-empty new password shows the mismatch message.
        if (TextUtils.isEmpty(oldPwd)) {
            toast(R.string.change_pw_old_pw_empty_et);
        } else if (TextUtils.isEmpty(newPwd)) {
            toast(R.string.change_pw_new_pw_empty_et);
        } else if (!newPwd.equals(confirm)) {
            toast(R.string.change_pw_not_match_et);
        } else {
            AdvertService.getInstance().modifyPassword(AppContext.getInstance().getUsername(), oldPwd, newPwd, -1,
                    new ResultCallback<CloudRequestResult>() {
                        @Override
                        public void onResult(final CloudRequestResult result) {
                            // Toasts and finish are posted to the UI thread, so the views are
                            // touched there whatever thread delivers the answer.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null && result.getCode() == 0) {
                                        // the saved login keeps the password the cloud now has
                                        PrefsHelper.getInstance(AccountChangePasswordActivity.this, "GeneralInfo")
                                                .putString(".password", newPwd).commit();
                                        toast(R.string.change_pw_success);
                                        finish();
                                    } else {
                                        toast(R.string.change_pw_failed_et);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void toast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
