package com.h.a.c;

import com.h.a.b.ClientConfig;

/**
 * Shared relay settings of the session router: product identity, relay host and the ids of the
 * current login.
 */
public class RelayConfig {
    public ClientConfig clientConfig;
    public String relayHost;
    public String productKey;
    public String productSecret;
    public String region;
    public String account;
    public String deviceId;
    public String streamName;
    public String channelName;
    public String shareId;
    public int port;
    public String networkType;
}
