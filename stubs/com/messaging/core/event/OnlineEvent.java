// Stand-in for the messaging SDK's OnlineEvent: a device's event with the relay it is reachable through,
// the same facts as a DoorbellEvent.
package com.messaging.core.event;

public class OnlineEvent extends DoorbellEvent {
    public OnlineEvent(String srcId, String timestamp, String relayHost, int relayPort) {
        super(srcId, timestamp, relayHost, relayPort);
    }
}
