/*
 * Sends a delete-account request with a username and password through AdvertService, then reports
 * the result code to an optional callback. execute logs the username and starts the request. The
 * inner handler maps a missing result to -1, logs the code and passes it on.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;

public class DeleteAccountTask {
    private final DeleteAccountCallback callback;
    private String password;
    private final String tag;
    private String username;

    public DeleteAccountTask(String username, String password, DeleteAccountCallback callback) {
        this.tag = "DeleteAccountTask";
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    public void execute() {
        // Only the username is logged, not the password.
        Logger.info("DeleteAccountTask", String.format("Delete account start: username=[%s]", this.username));
        AdvertService.getInstance().deleteAccount(this.username, this.password, new OnResultsResult());
    }

    private class OnResultsResult
            implements ResultCallback<CloudRequestResult> {
        private OnResultsResult() {
        }

        @Override
        public void onResult(CloudRequestResult result) {
            int i = -1;
            if (result != null) {
                i = result.getCode();
            }
            Logger.info("DeleteAccountTask", "Delete account result: " + i);
            // A null callback is allowed; the code is then only logged.
            if (DeleteAccountTask.this.callback != null) {
                DeleteAccountTask.this.callback.onResult(i);
            }
        }
    }

    public static abstract interface DeleteAccountCallback {
        public abstract void onResult(int code);
    }
}
