package com.arcsoft.closeli.tracker;

import java.util.HashMap;

/**
 * Doorbell calls raised by push that are still ringing, and a time before which new call handling
 * stays silent.
 */
public class PendingCallManager {
    private static PendingCallManager instance;

    private final HashMap<PendingCallKey, PendingCallValue> pendingCalls = new HashMap<>();
    private long silentUntil;

    public static synchronized PendingCallManager getInstance() {
        if (instance == null) {
            instance = new PendingCallManager();
        }
        return instance;
    }

    public HashMap<PendingCallKey, PendingCallValue> getPendingCalls() {
        return pendingCalls;
    }

    public void setSilentUntil(long timeMillis) {
        silentUntil = timeMillis;
    }

    public boolean isSilent() {
        return System.currentTimeMillis() < silentUntil;
    }
}
