package com.arcsoft.closeli.cloud;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;

/**
 * One account request to the cloud. The server code (-1 when no result came back) is handed to
 * the callback on the main thread, since callers update their pages with it.
 */
public class AccountRequest implements ResultCallback<CloudRequestResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(int result);
    }

    private final String name;
    private final Callback callback;

    public AccountRequest(String name, Callback callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onResult(CloudRequestResult result) {
        final int code = result == null ? -1 : result.getCode();
        Logger.info("AccountRequest", name + " end, ret=" + code);
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(code);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code);
                }
            });
        }
    }
}
