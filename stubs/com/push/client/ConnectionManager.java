// Stand-in for the SDK connection manager under the name com.push.client: the one peer directory is com.link.core.ConnectionManager.
package com.push.client;

public final class ConnectionManager {
    private ConnectionManager() {
    }

    public static com.link.core.ConnectionManager getInstance() {
        return com.link.core.ConnectionManager.getInstance();
    }
}
