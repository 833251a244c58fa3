package com.ads.sdk.tt.support.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that passes its messages to a callback it holds weakly, so a pending
 * message does not keep a finished screen alive.
 */
public class MsgHandler extends Handler {
    public interface MsgHandlerCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MsgHandlerCallback> callback;

    public MsgHandler(MsgHandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MsgHandlerCallback cb = callback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }
}
