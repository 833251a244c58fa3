// Stand-in for the P2P SDK's JSON response: result code plus the data text a camera answered with.
package com.link.core.model;

public class JsonResponse extends P2PResponse implements com.relay.client.message.JsonResponse,
        com.relay.client.command.JsonResponse {
    private final String data;
    private final int request;
    private final int subRequest;

    public JsonResponse(String requestId, int code, String data, int request, int subRequest) {
        super(requestId, code);
        this.data = data;
        this.request = request;
        this.subRequest = subRequest;
    }

    public String getData() {
        return data;
    }

    @Override
    public String getJson() {
        return data;
    }

    @Override
    public String getMessage() {
        return data;
    }

    @Override
    public int getRequest() {
        return request;
    }

    @Override
    public int getSubRequest() {
        return subRequest;
    }

    @Override
    public int getResult() {
        return code;
    }

    @Override
    public String toString() {
        return "JsonResponse{code=" + code + ", request=" + request + ", subRequest=" + subRequest + ", data=" + data + "}";
    }
}
