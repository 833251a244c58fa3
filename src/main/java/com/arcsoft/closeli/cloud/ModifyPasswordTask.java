package com.arcsoft.closeli.cloud;

import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.v2.clhttpclient.AppContext;

/**
 * Changes an account's password. On success the shared account info takes the new password.
 */
public class ModifyPasswordTask {
    private final String account;
    private final String oldPassword;
    private final String newPassword;
    private final int mode;
    private final ModifyPasswordCallback callback;

    public ModifyPasswordTask(String account, String oldPassword, String newPassword, int mode, ModifyPasswordCallback callback) {
        this.account = account;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.mode = mode;
        this.callback = callback;
    }

    public void execute() {
        AdvertService.getInstance().modifyPassword(account, oldPassword, newPassword, mode,
                new AccountRequest("ModifyPasswordTask", new AccountRequest.Callback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 0 && !TextUtils.isEmpty(newPassword)) {
                            AppContext.getInstance().getAccountInfo().setPassword(newPassword);
                        }
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                }));
    }

    public interface ModifyPasswordCallback {
        void onResult(int code);
    }
}
