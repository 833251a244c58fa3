// Stand-in for the P2P client SDK's session events.
package com.p2p.client.session;

public class SessionEvent {
    public enum Type {
        Connected, Disconnected, Error
    }
}
