/*
 * Sends a bind-phone request with a phone number and check code through AdvertService, then
 * reports the result code to an optional callback. execute starts the request. The inner handler
 * turns the cloud result into a code, logs it and passes it on.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;

public class BindPhoneNumberTask {
    private final BindPhoneCallback callback;
    private final String checkCode;
    private final String phone;

    public BindPhoneNumberTask(String phone, String checkCode, BindPhoneCallback callback) {
        this.phone = phone;
        this.checkCode = checkCode;
        this.callback = callback;
    }

    public void execute() {
        AdvertService.getInstance().bindPhone(this.phone, this.checkCode, new CloudResultHandler());
    }

    public static abstract interface BindPhoneCallback {
        public abstract void onResult(int code);
    }

    private class CloudResultHandler
            implements ResultCallback<CloudRequestResult> {
        private CloudResultHandler() {
        }

        @Override
        public void onResult(CloudRequestResult result) {
            // -1 stands for a missing result, so the callback always receives a code.
            int code = -1;
            if (result != null) {
                code = result.getCode();
            }
            Logger.info("BindPhoneNumberTask", String.format("Bind phone end, ret=[%s]", code));
            // A null callback is allowed; the code is then only logged.
            if (BindPhoneNumberTask.this.callback != null) {
                BindPhoneNumberTask.this.callback.onResult(code);
            }
        }
    }
}
