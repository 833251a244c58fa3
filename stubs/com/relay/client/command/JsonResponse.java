// Stand-in for the relay SDK's command response type: the one response class is com.link.core.model.JsonResponse.
package com.relay.client.command;

public interface JsonResponse {
    String getMessage();

    int getRequest();

    int getSubRequest();

    int getResult();
}
