package com.h.a.c;

import com.v2.clsdk.b.ServerAddresses;

/**
 * STUN and TURN servers used by the TCP buffer. The router replaces the hosts by their resolved
 * addresses.
 */
public class RelayServers {
    public static String stunHost = ServerAddresses.getStunServer();
    public static String turnHost = ServerAddresses.getTurnServer();
    public static int stunPort = 3478;
    public static int turnPort = 3478;
}
