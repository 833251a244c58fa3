package com.v2.clhttpclient.api.model;

/**
 * The token that opens a device shared under a share id.
 */
public class ShareIdToTokenResult extends CloudRequestResult {
    private String token;

    public String getToken() { return token; }
}
