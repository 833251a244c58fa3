/*
 * Runs one password login through AdvertService and updates CloudAccountManager's state from the
 * reply. A code of 0 calls onLoginSuccess, and any other code sets loginState to 2, including -1
 * when no result came. After cancel, the reply is ignored entirely. The callback is cleared after
 * its first call, so it runs at most once.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudLoginResult;

public class LoginWithPasswordTask {
    private String account;
    private AccountLoginCallback callback;
    private boolean cancelled = false;
    private int mode;
    private String password;

    LoginWithPasswordTask(String account, String password, int mode, AccountLoginCallback callback) {
        this.account = account;
        this.password = password;
        this.mode = mode;
        this.callback = callback;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void execute() {
        AdvertService.getInstance().loginWithPassword(this.account, this.password, 1, this.mode, new LoginResultHandler());
    }

    private class LoginResultHandler
            implements ResultCallback<CloudLoginResult> {
        private LoginResultHandler() {
        }

        @Override
        public void onResult(CloudLoginResult result) {
            // A cancelled task leaves the state and the callback alone, so a replaced login cannot
            // overwrite the outcome of the newer one.
            if (LoginWithPasswordTask.this.cancelled) {
                return;
            }
            int i = -1;
            if (result != null) {
                i = result.getCode();
                Logger.debug("LoginWithPasswordTask", String.format("LoginWithPasswordTask, ret=[%s], account=[%s], des=[%s]", result.getCode(), result.getUsername(), result.getDescription()));
            }
            if (i == 0) {
                CloudAccountManager.onLoginSuccess();
            } else {
                CloudAccountManager.loginState = 2;
            }
            if (LoginWithPasswordTask.this.callback != null) {
                // Passes the shared AccountInfo from AppContext rather than data from this result.
                LoginWithPasswordTask.this.callback.onResult(i, AppContext.getInstance().getAccountInfo());
                LoginWithPasswordTask.this.callback = null;
            }
        }
    }
}
