// Stand-in for the peer SDK's request base class: the request class is com.link.core.model.P2PRequest.
package com.peer.sdk.model;

public class BaseRequest extends com.link.core.model.P2PRequest {
    public BaseRequest() {
    }
}
