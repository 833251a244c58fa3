// Stand-in for the relay SDK's request (request code, sub request) under its relay name: the request class is com.link.core.model.P2PRequest.
package com.relay.client.message;

public class P2PRequest extends com.link.core.model.P2PRequest {
    public P2PRequest(int request, int subRequest) {
        super(request, subRequest);
    }
}
