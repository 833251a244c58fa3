// Stand-in for the peer SDK's global config: the listener the SDK reports to.
package com.peer.sdk.config;

public class P2PConfig {
    private static volatile P2PListener listener;

    public static void setListener(P2PListener value) {
        listener = value;
    }

    public static P2PListener getListener() {
        return listener;
    }
}
