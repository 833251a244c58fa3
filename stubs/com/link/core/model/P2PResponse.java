// Stand-in for the P2P SDK's response: the result code a camera answered a request with.
package com.link.core.model;

public class P2PResponse implements com.relay.client.message.P2PResponse, com.peer.sdk.model.P2PResponse,
        com.p2p.core.protocol.P2PResponse {
    protected final int code;
    protected final String requestId;

    public P2PResponse(String requestId, int code) {
        this.requestId = requestId;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getResultCode() {
        return code;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{requestId=" + requestId + ", code=" + code + "}";
    }
}
