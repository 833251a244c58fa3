/*
 * Logs in again through AdvertService with a saved account and token, and records the result in
 * CloudAccountManager's login state. The result is read once the response arrives. Success calls
 * CloudAccountManager.onLoginSuccess; anything else sets the state to 2. The callback then gets
 * the code and the current account info, at most once. cancel only sets a flag checked when the
 * result arrives, so the request itself still runs but changes nothing.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudLoginResult;

/**
 * Logs in again with the token saved by an earlier login. Once cancel() is called, the result is
 * ignored.
 */
public class LoginWithTokenTask {
    private final String account;
    private final String token;
    private AccountLoginCallback callback;
    /**
     * Set by cancel and read only inside the result callback. A cancelled task leaves the login
     * state and the callback untouched.
     */
    private boolean cancelled = false;

    LoginWithTokenTask(String account, String token, AccountLoginCallback callback) {
        this.account = account;
        this.token = token;
        this.callback = callback;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void execute() {
        AdvertService.getInstance().loginWithToken(this.account, this.token, new ResultCallback<CloudLoginResult>() {
            @Override
            public void onResult(CloudLoginResult result) {
                if (cancelled) {
                    return;
                }
                // Stays -1 when no result object came back, which then counts as a failure.
                int code = -1;
                if (result != null) {
                    code = result.getCode();
                    Logger.debug("LoginWithTokenTask", String.format("LoginWithTokenTask, ret=[%s], account=[%s], des=[%s]", result.getCode(), result.getUsername(), result.getDescription()));
                }
                // Same state rules as the password login: 1 on success, 2 so that a new login can
                // start.
                if (code == 0) {
                    CloudAccountManager.onLoginSuccess();
                } else {
                    // Every non-zero code, including -1 for a missing result, takes this path.
                    CloudAccountManager.loginState = 2;
                }
                if (callback != null) {
                    callback.onResult(code, AppContext.getInstance().getAccountInfo());
                    // Dropped after the first call, so any later result never reaches the caller a
                    // second time.
                    callback = null;
                }
            }
        });
    }
}
