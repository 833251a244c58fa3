package com.h.a.c;

/**
 * Settings handed to the playback TCP buffer: the relay config, the account it logs in as and
 * the relay port.
 */
public class TcpBufferConfig {
    public final RelayConfig relayConfig;
    public final String account;
    public final int port;

    public TcpBufferConfig(RelayConfig relayConfig, String account, int port) {
        this.relayConfig = relayConfig;
        this.account = account;
        this.port = port;
    }

    public String getHost() {
        return relayConfig == null ? null : relayConfig.relayHost;
    }
}
