package com.arcsoft.closeli.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arcsoft.closeli.Logger;

/**
 * Main-thread handler that hands messages to a callback and keeps an exception in one message
 * from killing the app: it is logged and the next message is handled as usual.
 */
public class SafeHandler extends Handler {
    private final Handler.Callback callback;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (RuntimeException e) {
            Logger.errorWithCause("SafeHandler", "message " + msg.what + " failed", e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
