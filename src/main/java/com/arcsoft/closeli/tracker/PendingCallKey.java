package com.arcsoft.closeli.tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies a pending doorbell call by its push parameters ("DeviceID", "msgDateTime") and
 * records whether the user already handled it.
 */
public class PendingCallKey {
    private final Map<String, String> params;
    private boolean handled;

    public PendingCallKey(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PendingCallKey && params.equals(((PendingCallKey) o).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }
}
