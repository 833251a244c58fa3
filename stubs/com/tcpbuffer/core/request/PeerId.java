// Stand-in for the TCP-buffer SDK's peer address builder under its own name: the builder is com.peer.sdk.model.PeerId.
package com.tcpbuffer.core.request;

public class PeerId extends com.peer.sdk.model.PeerId {
    public PeerId() {
    }
}
