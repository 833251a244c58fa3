package com.v2.clhttpclient.api.contract;

/**
 * Declared once for every contract, so a proxy's verify call can be invoked on any handler.
 */
public interface ApiContract {
    boolean verify(String path, String requestBody);
}
