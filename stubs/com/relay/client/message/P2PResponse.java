// Stand-in for the relay SDK's response type: the one response class is com.link.core.model.P2PResponse.
package com.relay.client.message;

public interface P2PResponse {
    int getResultCode();
}
