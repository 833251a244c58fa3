/*
 * Checks through AdvertService whether an account exists. AccountRequest delivers the server code
 * on the main thread, and the caller gets that code with the account and an exists flag.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;

/**
 * Asks the cloud whether an account exists. Code 0 means it does.
 */
public class QueryAccountTask {
    private final String account;
    private final QueryCallback callback;

    public QueryAccountTask(String account, QueryCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    public void execute() {
        AdvertService.getInstance().queryAccount(account, new AccountRequest("QueryAccountTask", new AccountRequest.Callback() {
            @Override
            public void onResult(int result) {
                if (callback != null) {
                    // exists is true only for code 0. Any error, and -1 for a missing result,
                    // reads as not existing.
                    callback.onResult(result, account, result == 0);
                }
            }
        }));
    }

    public interface QueryCallback {
        void onResult(int code, String account, boolean exists);
    }
}
