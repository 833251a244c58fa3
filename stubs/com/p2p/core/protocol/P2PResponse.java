// Stand-in for the P2P protocol's response type: the one response class is com.link.core.model.P2PResponse.
package com.p2p.core.protocol;

public interface P2PResponse {
    int getResultCode();
}
