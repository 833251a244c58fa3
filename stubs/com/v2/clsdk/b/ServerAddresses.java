// Stand-in for the vendor SDK's STUN/TURN host table: hosts come from the settings clsdk.stun.host / clsdk.turn.host (default this machine).
package com.v2.clsdk.b;

public class ServerAddresses {
    public static String getStunServer() {
        return System.getProperty("clsdk.stun.host", "localhost");
    }

    public static String getTurnServer() {
        return System.getProperty("clsdk.turn.host", "localhost");
    }
}
