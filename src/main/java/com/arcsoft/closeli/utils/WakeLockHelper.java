package com.arcsoft.closeli.utils;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the screen on while video plays; acquire and release may be called repeatedly. */
public class WakeLockHelper {
    private static final String TAG = "pixplus:player";
    private final PowerManager.WakeLock wakeLock;

    public WakeLockHelper(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = power != null ? power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG) : null;
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
        }
    }

    public void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            try {
                wakeLock.acquire();
            } catch (SecurityException e) {
                // without the WAKE_LOCK permission the screen follows its own timeout
            }
        }
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public boolean isHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }
}
