package com.v2.clhttpclient.api.model;

/**
 * Answer to a doorbell wake-up: failflag 0 when the cloud reached the bell, and the relay it now
 * streams through.
 */
public class BellWakeUpResult extends EsdRequestResult {
    private String relayhost;
    private int relayport;

    public String getRelayhost() { return relayhost; }
    public int getRelayport() { return relayport; }

    @Override
    public String toString() {
        return "BellWakeUpResult{failflag=" + getFailflag() + ", relayhost=" + relayhost + ", relayport=" + relayport + "}";
    }
}
