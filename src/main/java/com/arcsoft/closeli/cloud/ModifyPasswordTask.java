/*
 * Sends a password change for the account through AdvertService, passing mode through unchanged.
 * AccountRequest logs the server code, turns a missing result into -1 and delivers it on the main
 * thread. That code is then handed to the callback, if one was given.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;

/**
 * Changes an account's password; the callback gets the server code.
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
                        // With no callback the change is still sent; only the result is dropped.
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
