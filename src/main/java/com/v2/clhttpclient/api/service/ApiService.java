package com.v2.clhttpclient.api.service;

/**
 * Declared once for every service, so a proxy's isAllowed call can be invoked on any handler.
 */
public interface ApiService {
    boolean isAllowed(String interfaceName, String methodName);
}
