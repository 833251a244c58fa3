package com.h.a;

/**
 * The session layer's view of the peer directory: maps a source id to the full peer id under
 * which the device is logged on to the P2P network.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    private ConnectionManager() {
    }

    /**
     * Returns the full peer id of a device that is logged on, or null.
     */
    public String getFullId(String srcId) {
        return com.link.core.ConnectionManager.getInstance().getFullPeerId(srcId);
    }
}
