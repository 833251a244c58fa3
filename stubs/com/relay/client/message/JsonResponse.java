// Stand-in for the relay SDK's JSON response type: the one response class is com.link.core.model.JsonResponse.
package com.relay.client.message;

public interface JsonResponse extends P2PResponse {
    String getJson();
}
