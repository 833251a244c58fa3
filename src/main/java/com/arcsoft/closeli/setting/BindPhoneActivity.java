/*
 * A two-step form built in code: the send button asks CloudAccountManager for a check code for the
 * typed number, and the OK button sends number and code to bind that number. Each step reads the
 * phone field again, so the number may be edited between them, and neither step waits for the
 * other. Cloud answers are moved to the UI thread before any toast; a bind result of 0 closes the
 * page without setting a result, and any other value shows a failure toast.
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

import com.arcsoft.closeli.cloud.BindPhoneNumberTask;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.cloud.GetCloudCheckCodeTask;
import com.pixplus.aws.R;

/**
 * Binds a phone number to the account: the cloud sends a check code to the number, the code
 * confirms it.
 */
public class BindPhoneActivity extends Activity {

    /** Check code type of a phone binding. */
    private static final int CODE_TYPE_BIND = 3;

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated toward zero.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        phoneEdit = new EditText(this);
        phoneEdit.setHint(R.string.bind_phone_number_hint);
        // The phone input type brings up the dial pad; the value is trimmed before use, so
        // surrounding spaces never reach the cloud.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit);
        Button send = new Button(this);
        send.setText(R.string.bind_phone_send_code);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        root.addView(send);
        codeEdit = new EditText(this);
        codeEdit.setHint(R.string.bind_phone_code_hint);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeEdit);
        Button bind = new Button(this);
        bind.setText(R.string.common_btn_ok);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        root.addView(bind);
        setContentView(root);
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // A blank number, including one of only spaces, is refused here before any request is
        // made.
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.bind_phone_number_empty_et);
            return;
        }
        CloudAccountManager.getCheckCode(phone, "", CODE_TYPE_BIND, new GetCloudCheckCodeTask.CheckCodeCallback() {
            @Override
            public void onResult(final int code, String number, String ticket) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast depends only on the code: 0 means the code was sent, and any
                        // other value shows the shared failure text.
                        toast(code == 0 ? R.string.bind_phone_code_sent : R.string.bind_phone_failed);
                    }
                });
            }
        });
    }

    private void bind() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            // When both fields are blank, the phone message is shown; when only the code is blank,
            // its hint text serves as the message.
            toast(TextUtils.isEmpty(phone) ? R.string.bind_phone_number_empty_et : R.string.bind_phone_code_hint);
            return;
        }
        CloudAccountManager.bindPhoneNumber(phone, code, new BindPhoneNumberTask.BindPhoneCallback() {
            @Override
            public void onResult(final int result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any nonzero result keeps the form open, so the user can try again with
                        // another code.
                        if (result == 0) {
                            finish();
                        } else {
                            toast(R.string.bind_phone_failed);
                        }
                    }
                });
            }
        });
    }

    private void toast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
