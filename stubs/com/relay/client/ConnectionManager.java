// Stand-in for the relay SDK's connection manager under its relay name: the one peer directory is com.link.core.ConnectionManager.
package com.relay.client;

public final class ConnectionManager {
    private ConnectionManager() {
    }

    public static com.link.core.ConnectionManager getInstance() {
        return com.link.core.ConnectionManager.getInstance();
    }
}
