/*
 * Changes an AP camera's password from three fields: old, new and confirm. Each field has a
 * watcher that strips disallowed characters as they are typed, and a checkbox that shows or hides
 * its text. The Modify button validates the input, finds the camera through ApCameraManager by the
 * id passed as ".src", and sends the change with the camera's iv, key, ip and port through
 * ApDeviceManager. A result code of 0 stores the new password locally and closes the activity;
 * anything else shows a failure toast.
 */
package com.arcsoft.closeli.aplink;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.InputUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.v2.clsdk.apdevice.ApDeviceManager;
import com.v2.clsdk.apdevice.ApResultCallback;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;

public class ApModifyPasswordFragment extends BaseFragment {
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    /**
     * Read from the ".src" argument; it stays null without arguments, and then findCamera returns
     * null and Modify does nothing.
     */
    private String deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_modify_pwd, container, false);

        if (getArguments() != null) {
            deviceId = getArguments().getString(".src");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the base pause handling runs, while the activity is still
        // available.
        TimeUtils.hideKeyboard(getActivity(), oldPwdEdit);
        super.onPause();
    }

    private void initViews(View view) {
        oldPwdEdit = (EditText) view.findViewById(R.id.device_name_edit_etwbl_new_name);
        newPwdEdit = (EditText) view.findViewById(R.id.device_name_edit_etwbl_new_name1);
        confirmPwdEdit = (EditText) view.findViewById(R.id.device_name_edit_etwbl_new_name2);

        // Each watcher gets its own field because it reads that field's cursor position.
        oldPwdEdit.addTextChangedListener(new PasswordInputWatcher(oldPwdEdit));
        newPwdEdit.addTextChangedListener(new PasswordInputWatcher(newPwdEdit));
        confirmPwdEdit.addTextChangedListener(new PasswordInputWatcher(confirmPwdEdit));
        ((CheckBox)view.findViewById(R.id.iv_show_password)).setOnCheckedChangeListener(showPasswordListener);
        ((CheckBox)view.findViewById(R.id.iv_show_password1)).setOnCheckedChangeListener(showPasswordListener);
        ((CheckBox)view.findViewById(R.id.iv_show_password2)).setOnCheckedChangeListener(showPasswordListener);

        view.findViewById(R.id.btnModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so leading and trailing spaces are neither sent nor counted
                // in the length check.
                final String oldPwd = oldPwdEdit.getText().toString().trim();
                final String newPwd = newPwdEdit.getText().toString().trim();
                final String confirmPwd = confirmPwdEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure. An empty confirm field
                // shows the same not-match message as a mismatch.
                if (TextUtils.isEmpty(oldPwd)) {
                    TimeUtils.showToast(getActivity(), getString(R.string.change_pw_old_pw_empty_et));
                    return;
                } else if (TextUtils.isEmpty(newPwd)) {
                    TimeUtils.showToast(getActivity(), getString(R.string.change_pw_new_pw_empty_et));
                    return;
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    TimeUtils.showToast(getActivity(), getString(R.string.change_pw_not_match_et));
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    TimeUtils.showToast(getActivity(), getString(R.string.change_pw_not_match_et));
                    return;
                } else if (newPwd.length() < 6 || newPwd.length() > 10) {
                    DialogBuilder.showMessage(getActivity(), String.format(getString(R.string.ap_wrong_pw_length_ed), 6, 10));
                    return;
                }

                final CameraInfoItem camera = ApCameraManager.getInstance().findCamera(deviceId);
                // An unknown camera returns silently, without a message.
                if (camera == null) {
                    return;
                }

                // confirmPwd is passed as the new password; it equals newPwd once the checks above
                // pass.
                ApDeviceManager.getInstance().modifyPassword(oldPwd, confirmPwd, camera.getIv(), camera.getKey(), camera.getIp2(), camera.getPort2(), new ApResultCallback<CLXApVerifyResult>() {
                    @Override
                    public void onResult(final CLXApVerifyResult result) {
                        // The SDK answers on its own thread: toasts and finish run on the UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult(result);
                                }
                            });
                        }
                    }

                    private void showResult(CLXApVerifyResult result) {
                        // A null result and any non-zero code are both treated as failure.
                        if (result == null ||
                                result.getCode() != 0) {
                            if (getActivity() != null) {
                                TimeUtils.showToast(getActivity(), getString(R.string.change_pw_failed_et));
                            }
                        } else {
                            if (getActivity() != null) {
                                // The local copy is updated only after the device accepts the
                                // change, keyed by the camera's mac2.
                                ApCameraManager.getInstance().updatePassword(camera.getMac2(), confirmPwd);

                                TimeUtils.showToast(getActivity(), getString(R.string.change_pw_success));
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by the three checkboxes; getEditTextById maps the checkbox id to the field it
     * toggles.
     */
    CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EditText editText = getEditTextById(buttonView.getId());
            if (isChecked) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

    private EditText getEditTextById(int checkId) {
        switch (checkId) {
            case R.id.iv_show_password:
                return oldPwdEdit;
            case R.id.iv_show_password1:
                return newPwdEdit;
            case R.id.iv_show_password2:
                return confirmPwdEdit;
            default:
                // An unknown id falls back to the old-password field.
                return oldPwdEdit;
        }
    }

    class PasswordInputWatcher implements TextWatcher {
        private EditText editText;

        public PasswordInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Deleting from the Editable inside this method calls the watcher again, so each deletion
         * is followed by a fresh check of the shortened text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // Empty text, for example after the last char is erased, needs no check.
            if (length <= 0) {
                return;
            }

            // Character just typed, located right before the cursor
            int selectionStart = editText.getSelectionStart() >= 1 ? editText.getSelectionStart() - 1 : 0;
            int selectionEnd = selectionStart + 1;

            char c = s.charAt(selectionStart);

            // This check scans the whole text, and the first multi-byte character found is removed.
            String pwd = s.toString();
            // Multi-byte chars are looked for in the whole text, not only at the cursor, so pasted
            // text is caught too.
            if (InputUtils.hasMultiByteChars(pwd)) {
                TimeUtils.showToast(getActivity(), getResources().getString(R.string.register_invalid_multi_bytes_et));
                int badPos = InputUtils.indexOfMultiByteChar(pwd);
                // offsetByCodePoints gives the end of one full code point, so a surrogate pair
                // starting at badPos is deleted as one unit rather than leaving half behind.
                s.delete(badPos, pwd.offsetByCodePoints(badPos, 1));
                return;
            } else if (!InputUtils.isAllowedPasswordChar(c)) {
                TimeUtils.showToast(getActivity(), getResources().getString(R.string.register_invalid_pw_symbol_et));
                // Only the char just typed is removed; the rest of the text stays.
                s.delete(selectionStart, selectionEnd);
                return;
            } else if (InputUtils.isChineseChar(c)) {
                TimeUtils.showToast(getActivity(), getResources().getString(R.string.register_invalid_chinese_et));
                s.delete(selectionStart, selectionEnd);
                return;
            }
        }

    }
}
