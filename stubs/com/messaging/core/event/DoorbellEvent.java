// Stand-in for the messaging SDK's DoorbellEvent: a device's event with the relay it is reachable through.
package com.messaging.core.event;

public class DoorbellEvent {
    private final String srcId;
    private final String timestamp;
    private final String relayHost;
    private final int relayPort;

    public DoorbellEvent(String srcId, String timestamp, String relayHost, int relayPort) {
        this.srcId = srcId;
        this.timestamp = timestamp;
        this.relayHost = relayHost;
        this.relayPort = relayPort;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getRelayHost() {
        return relayHost;
    }

    public int getRelayPort() {
        return relayPort;
    }
}
