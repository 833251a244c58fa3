// Stand-in for the messaging SDK's push connection: the app's link to the push server (in process here), which disconnect drops.
package com.messaging.core.connect;

public class PushConnection {
    private static volatile boolean connected;

    public static void connect() {
        connected = true;
    }

    public static void disconnect() {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }
}
