/*
 * Sends a verification code check through AdvertService for an account, passing type, mode and an
 * optional ticket unchanged. AccountRequest delivers the server code on the main thread. The
 * callback then gets that code together with the account and code that were checked, so the caller
 * can go on with the same values.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;

/**
 * Checks a verification code sent to an account (phone or e-mail) for the given purpose.
 */
public class VerifyCodeTask {
    private final String account;
    private final String checkCode;
    private final String ticket;
    private final int type;
    private final int mode;
    private final VerifyCallback callback;

    public VerifyCodeTask(String account, String checkCode, int type, int mode, VerifyCallback callback) {
        // The shorter constructor sends a null ticket.
        this(account, checkCode, null, type, mode, callback);
    }

    public VerifyCodeTask(String account, String checkCode, String ticket, int type, int mode, VerifyCallback callback) {
        this.account = account;
        this.checkCode = checkCode;
        this.ticket = ticket;
        this.type = type;
        this.mode = mode;
        this.callback = callback;
    }

    public void execute() {
        AdvertService.getInstance().verifyCode(account, checkCode, ticket, type, mode,
                new AccountRequest("VerifyCodeTask", new AccountRequest.Callback() {
                    @Override
                    public void onResult(int result) {
                        if (callback != null) {
                            // The account and code are echoed back unchanged, whatever the result
                            // code.
                            callback.onResult(result, account, checkCode);
                        }
                    }
                }));
    }

    public interface VerifyCallback {
        void onResult(int code, String account, String checkCode);
    }
}
