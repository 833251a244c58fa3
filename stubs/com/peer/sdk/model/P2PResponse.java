// Stand-in for the peer SDK's response type: the one response class is com.link.core.model.P2PResponse.
package com.peer.sdk.model;

public interface P2PResponse {
    int getResultCode();
}
