package com.v2.clhttpclient.api.core.request;

/**
 * Holds the id of the request being traced; BaseApi sends it as the X-Request-Id header.
 */
public class RequestContext {
    public static final RequestContext current = new RequestContext();

    private volatile String requestId;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
